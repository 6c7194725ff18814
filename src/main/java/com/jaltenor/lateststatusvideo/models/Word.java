package com.jaltenor.lateststatusvideo.models;

/**
 * A stored search keyword: a video's title and its id.
 */
public class Word {
    /**
     * The video id as text, which is the words table's key.
     */
    private String id;
    private String word;

    public Word(String id, String word) {
        this.id = id;
        this.word = word;
    }

    public String getId() {
        return id;
    }

    public String getWord() {
        return word;
    }
}
