/*
 * Parses shared files by group. Each group object gives a name, an id and its files list, which is
 * handed to SharedFile.fromJsonArray, and fromJsonArray collects the groups that parsed and logs
 * and skips the rest.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSharedFile {
    public String groupName;
    public int idGroup;

    public ArrayList<SharedFile> sharedFiles = new ArrayList<>();

    /**
     * group_name and id_group are required; any exception during parsing yields null.
     */
    public static GroupSharedFile fromJsonObject(JSONObject object){
        try {
            GroupSharedFile groupSharedFile = new GroupSharedFile();
            groupSharedFile.groupName = object.getString("group_name");
            groupSharedFile.idGroup = object.getInt("id_group");
            // optJSONArray yields null instead of throwing when files is absent, so a group
            // without files still parses. sharedFiles then holds whatever SharedFile.fromJsonArray
            // returns for that null.
            groupSharedFile.sharedFiles = SharedFile.fromJsonArray(object.optJSONArray("files"));
            return groupSharedFile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList<GroupSharedFile> fromJsonArray(JSONArray groupListJsonArray) {
        ArrayList<GroupSharedFile> groupSharedFiles = new ArrayList<>();
        if(groupListJsonArray!=null && groupListJsonArray.length() > 0){
            for(int i = 0 ; i < groupListJsonArray.length(); i++){
                try {
                    GroupSharedFile groupSharedFile = GroupSharedFile.fromJsonObject(groupListJsonArray.getJSONObject(i));
                    if(groupSharedFile!=null){
                        groupSharedFiles.add(groupSharedFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return groupSharedFiles;
    }
}
