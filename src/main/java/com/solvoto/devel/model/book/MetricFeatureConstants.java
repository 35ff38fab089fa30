/*
 * Integer codes for features, stored in RecordEventModel.featureTypeId and turned back into names
 * by its getFeatureString switch; each code must stay distinct, or that switch will not compile.
 */
package com.solvoto.devel.model.book;

public class MetricFeatureConstants
{
    public static final int CONTENT = 0;
    public static final int  ANNOUNCEMENTS = 1;
    public static final int  HELPDESK = 2;
    public static final int  ASSESSMENT = 3;
    public static final int  USER_PROFILE = 4;
    public static final int  INVENTORY = 5;
    public static final int  COLLABORATE = 6;
    public static final int SURVEY = 7;
    public static final int  CONTACTS = 8;
    public static final int  POSTER = 9;
    public static final int TUTORIAL = 10;
    public static final int FORUM = 11;
    public static final int SUPPORT = 12;
    public static final int STORAGE = 13;
}
