/*
 * Carries a search suggestion through parcels, with the keyword as its displayed body and the
 * video id alongside.
 */
package com.jaltenor.lateststatusvideo.models;

import android.os.Parcel;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * One search suggestion: the keyword shown and the id of its video.
 */
public class Query implements SearchSuggestion {
    /**
     * Reads word, then id, in the order writeToParcel writes them; changing one order means
     * changing the other to match.
     */
    public static final Creator<Query> CREATOR = new Creator<Query>() {
        @Override
        public Query createFromParcel(Parcel in) {
            return new Query(in.readString(), in.readString());
        }

        @Override
        public Query[] newArray(int size) {
            return new Query[size];
        }
    };

    private final String word;
    private final String id;

    public Query(String word, String id) {
        this.word = word;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getBody() {
        return word;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeString(id);
    }
}
