/*
 * Maps the Parse "Group" class to reads of its name and last message, each null when the row lacks
 * that field.
 */
package t2d.wyb.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Groups.
 */

@ParseClassName("Group")
public class Group extends ParseObject {

    public String getName() {
        return has("name") ? getString("name") : null;
    }

    public String getLastMessage() {
        return has("lastMessage") ? getString("lastMessage") : null;
    }

}
