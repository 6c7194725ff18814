package com.facebook;

/** Facebook Graph stand-in: the answer of a Graph request, handed to its callback. */
public class GraphResponse {
    GraphResponse() {
    }
}
