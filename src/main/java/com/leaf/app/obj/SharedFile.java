/*
 * Parses a shared-file listing from JSON into a tree. fromJsonObject reads one entry, recurses
 * into its files array and links each child back through parentSharedFile. fromJsonArray builds
 * the top-level list and drops entries that fail to parse. Folders and files use this same type
 * and are told apart by isFolder.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedFile {
    public int idFile;
    public int parentIdFile;
    public boolean isFolder;
    public String displayName;
    public int idGroup;
    public String url;
    public double sizeKb;
    public String lastUpdate;
    public String extension;
    public String type;
    public boolean canSaveShare;
    public boolean usePdfViewer;

    public ArrayList<SharedFile> files = new ArrayList<>();
    public SharedFile parentSharedFile;

    /**
     * id_file, parent_id_file, is_folder, display_name, id_group, url, size and last_update are
     * required; if any is missing, the entry becomes null. The other keys fall back to empty
     * strings or false. size is stored in sizeKb as given.
     */
    public static SharedFile fromJsonObject(JSONObject jo) {
        try {
            SharedFile o = new SharedFile();
            o.idFile = jo.getInt("id_file");
            o.parentIdFile = jo.getInt("parent_id_file");
            o.isFolder = jo.getBoolean("is_folder");
            o.displayName = jo.getString("display_name");
            o.idGroup = jo.getInt("id_group");
            o.url = jo.getString("url");
            o.sizeKb = jo.getDouble("size");
            o.lastUpdate = jo.getString("last_update");
            o.extension = jo.optString("extension");
            o.type = jo.optString("type");
            o.canSaveShare = jo.optBoolean("can_save_share", false);
            o.usePdfViewer = jo.optBoolean("use_pdf_viewer", false);


            JSONArray files = jo.optJSONArray("files");
            if (files != null && files.length() > 0) {
                    for (int i = 0; i < files.length(); i++) {
                        // A child that returns null is skipped. A files element that is not a JSON
                        // object throws here instead, which makes the whole parent null.
                        SharedFile sf = SharedFile.fromJsonObject(files.getJSONObject(i));
                        if (sf != null) {
                            sf.parentSharedFile = o;
                            o.files.add(sf);
                        }
                    }
            }

            return o;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList<SharedFile> fromJsonArray(JSONArray j) {
        ArrayList<SharedFile> arr = new ArrayList<SharedFile>();
        if (j != null && j.length() > 0) {
            for (int i = 0; i < j.length(); i++) {
                try {
                    SharedFile o = SharedFile.fromJsonObject(j.getJSONObject(i));
                    if (o != null) {
                        arr.add(o);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return arr;
    }
}
