/*
 * Maps a Parse "GroupMember" row to the Group it points to, or null when it has no group field.
 */
package t2d.wyb.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Group members.
 */

@ParseClassName("GroupMember")
public class GroupMember extends ParseObject {

    public Group getGroup() {
        return has("group") ? (Group) getParseObject("group") : null;
    }

}
