package com.galtenor.kxqp.model;

import java.util.List;

/** The data of the recommended-apps answer: the packages to recommend. */
public class RecommendResponseData {
    public List<String> pkglist;
}
