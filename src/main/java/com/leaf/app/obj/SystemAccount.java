package com.leaf.app.obj;

/**
 * The management office or guard house account of a group. accountType stays null for a user
 * who is neither (DB.isManagementOfficeOrGuardHouse).
 */
public class SystemAccount {

    public enum SystemAccountType { ManagementOffice, GuardHouse }

    public String groupname;
    public int groupid, userid;
    public SystemAccountType accountType;
}
