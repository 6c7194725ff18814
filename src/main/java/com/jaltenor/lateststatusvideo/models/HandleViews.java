/*
 * ListItem whose type is the int it was built with, so a constant such as TYPE_LOADING can sit in
 * a row list.
 */
package com.jaltenor.lateststatusvideo.models;

public class HandleViews extends ListItem {

    private int view;

    public HandleViews(int view) {
        this.view = view;
    }

    @Override
    public int getType() {
        return view;
    }
}
