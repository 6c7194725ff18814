#!/bin/bash
# Called by Maven (generate-sources). Runs the two pre-AndroidX AARs through Jetifier, unpacks
# every AAR that Maven copied to target/aars, compiles and links all resources with aapt2 (R.java
# for the app and for each library package, and target/resources.ap_ that Robolectric loads), and
# puts the AARs' classes into target/classes for javac and the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ ! -d $T/jetifier ]; then
  mvn -q -f build/jetifier.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$T/jetifier"
fi
for aar in $T/aars/floatingsearchview-*.aar $T/aars/viewpropertyobjectanimator-*.aar; do
  if [ ! -f "$aar.jetified" ]; then
    java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$aar.tmp"
    mv "$aar.tmp" "$aar" && touch "$aar.jetified"
  fi
done

rm -rf $T/aar $T/res && mkdir -p $T/aar $T/res $T/classes $T/generated-sources/r
packages=()
libs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $T/res/$name.zip
    libs+=(-R $T/res/$name.zip)
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" -R $T/res/app.zip --java $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -o $T/resources.ap_
