/*
 * Maps the Parse "_User" class to typed profile fields: verification, weight, gender, display
 * name, phone and a passed-goal message. Setters only put values on this object, and getters fall
 * back to a fixed default when a field is absent: false, 50, an empty string or a non-male
 * reading.
 */
package t2d.wyb.models;

import com.parse.ParseClassName;
import com.parse.ParseUser;

/**
 * YOU.
 */

@ParseClassName("_User")
public class User extends ParseUser {

    public static User getCurrentUser() {
        return (User) ParseUser.getCurrentUser();
    }

    public void setIsVerified(boolean isVerified) {
        put("verified", isVerified);
    }

    public boolean isVerified() {
        return has("verified") ? getBoolean("verified") : false;
    }


    public void setWeight(int weight) {
        put("weight", weight);
    }

    public void setGender(String gender) {
        put("gender", gender);
    }

    public void setDisplayName(String name) {
        put("displayName", name);
    }

    public String getDisplayName() {
        return has("displayName") ? getString("displayName") : "";
    }

    /**
     * The comparison is case-sensitive, so an unset gender or any value other than exactly "male",
     * such as "Male", reads as not male; GenderSwitchView.getGender returns this lowercase form.
     */
    public boolean getIsMale() { return has("gender") && getString("gender").equals("male"); }

    public int getWeight() { return has("weight") ? getInt("weight") : 50; }

    public String getPhone() {
        return has("phone") ? getString("phone") : "";
    }

    public void setPassedGoalMessage(String newPassedGoalMessage) {
        put("passedGoalMessage", newPassedGoalMessage);
    }

    public String getPassedGoalMessage() {
        return has("passedGoalMessage") ? getString("passedGoalMessage") : "";
    }

}
