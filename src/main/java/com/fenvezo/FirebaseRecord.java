/*
 * Six public string fields for Firebase mapping; stored properties with no matching field are
 * ignored.
 */
package com.fenvezo;

@com.google.firebase.database.IgnoreExtraProperties
public class FirebaseRecord {
    public String title;
    public String id;
    public String status;
    public String slogan;
    public String url;
    public String logoId;
}
