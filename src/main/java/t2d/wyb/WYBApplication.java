/*
 * Sets up the Parse backend once per process. The local datastore is switched on before
 * initialize, and the model subclasses are registered. An automatic user is enabled, so a current
 * user exists to refresh in the background.
 */
package t2d.wyb;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;

import t2d.wyb.models.Cabs;
import t2d.wyb.models.Group;
import t2d.wyb.models.GroupMember;
import t2d.wyb.models.Recipe;
import t2d.wyb.models.User;

public class WYBApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.enableLocalDatastore(this);
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        ParseObject.registerSubclass(User.class);
        ParseObject.registerSubclass(Cabs.class);
        ParseObject.registerSubclass(Group.class);
        ParseObject.registerSubclass(GroupMember.class);
        ParseObject.registerSubclass(Recipe.class);

        User.enableAutomaticUser();

        // The automatic user makes getCurrentUser non-null here, even before any sign-up.
        User.getCurrentUser().fetchInBackground();
    }
}
