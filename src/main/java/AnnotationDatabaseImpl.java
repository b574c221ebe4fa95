/*
 * Fills caller-supplied collections with fixed class and member names, so nothing is found by
 * scanning at run time. The field-filling method records, for the annotation names
 * `roboguice.inject.InjectView` and `com.google.inject.Inject`, which fields of which classes
 * carry that annotation. Another method lists the classes that hold injection points, and a third
 * lists the types that can be bound, adding fragment-manager types only when the `FragmentUtil`
 * flags allow. The method and constructor variants add nothing. Every method works by mutating the
 * collection it receives rather than returning one, so the caller owns the collections and must
 * pass non-null instances.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Subclass of `AnnotationDatabase` whose overrides each fill the collection passed to them. The
 * class keeps no state of its own, so calling a method twice just repeats the same insertions into
 * whatever collection is passed.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {


    /**
     * Fills a two-level map: outer key is an annotation's fully qualified name, inner key is a
     * class name, value is the set of that class's field names. An inner map already present for
     * an annotation is reused, so entries for other classes survive. A `put` for a class already
     * in that inner map replaces its field set rather than merging into it.
     */
    @Override
    public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {

        // The key must match the annotation's fully qualified name exactly; any different spelling
        // would create a separate outer entry instead of sharing this one.
        String annotationClassName = "roboguice.inject.InjectView";
        Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        // Get-or-create: the new inner map is registered in the outer map before any class is
        // added. Every later `put` below then lands in a map the caller can already reach through
        // the outer map.
        if( mapClassWithInjectionNameToFieldSet == null ){
            mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
        }

        // These two locals are reassigned once per class block. Only the variables are reused;
        // each block allocates a fresh set.
        String injectableClassName;
        Set<String> fieldsSet;

        injectableClassName = "t2d.wyb.fragments.DashboardMainFragment";
        // A new `HashSet` per class is required because `put` stores the set reference itself.
        // Reusing one set would leave every class sharing the union of all their field names.
        fieldsSet = new HashSet<String>();
        fieldsSet.add("messageContainer");
        fieldsSet.add("bacIndicatorContainer");
        fieldsSet.add("indicatorBackground");
        fieldsSet.add("redZonePic");
        fieldsSet.add("bacTextView");
        fieldsSet.add("greenZonePic");
        fieldsSet.add("meterSection");
        // The name `rootView` recurs in many classes below; this causes no clash because each
        // class has its own set. A name added twice within one set would simply collapse to one
        // entry.
        fieldsSet.add("rootView");
        fieldsSet.add("bacGoalPointer");
        fieldsSet.add("blueZonePic");
        fieldsSet.add("dashboardMenuView");
        fieldsSet.add("dashboardMenuViewContainer");
        // Key is this class's name and value is its field-name set. A later `put` with the same
        // class name under this annotation would overwrite this set.
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.ui.DashboardMessageFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("message");
        fieldsSet.add("countDownToSober");
        fieldsSet.add("rootView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.PeopleFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("emptyPanel");
        fieldsSet.add("peopleListView");
        fieldsSet.add("rootView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        // A class with a single annotated field still gets its own entry, here a one-element set.
        injectableClassName = "t2d.wyb.fragments.GroupSettingsFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("rootView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.AchievementsTab";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("rootView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.GroupFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("groupViewPager");
        fieldsSet.add("selectorHighlight");
        fieldsSet.add("peopleButton");
        fieldsSet.add("rootView");
        fieldsSet.add("settingsButton");
        fieldsSet.add("messagesButton");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.RecipesFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("loadingPanel");
        fieldsSet.add("viewPager");
        fieldsSet.add("rootView");
        fieldsSet.add("switchButton");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.NewGroupFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("contactListView");
        fieldsSet.add("matchedTextView");
        fieldsSet.add("invitedCount");
        fieldsSet.add("verifiedPanel");
        fieldsSet.add("groupNameEdt");
        fieldsSet.add("rootView");
        fieldsSet.add("createPartyButton");
        fieldsSet.add("contactEditText");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.RecipesTabFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("rootView");
        fieldsSet.add("recipeListView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.SafeRideFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("loadingPanel");
        fieldsSet.add("cabsListView");
        fieldsSet.add("rootView");
        fieldsSet.add("uberButton");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.AchievementsFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("achievementsViewPager");
        fieldsSet.add("rootView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        // Not every key is a fragment: this block and the two switch-view blocks register classes
        // from the `ui` package the same way.
        injectableClassName = "t2d.wyb.ui.MenuButton";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("icon");
        fieldsSet.add("titleTextView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.activities.DashboardActivity";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("backButton");
        fieldsSet.add("menuButton");
        fieldsSet.add("rootView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.ChatFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("emptyPanel");
        fieldsSet.add("progressWheel");
        fieldsSet.add("chatListView");
        fieldsSet.add("rootView");
        fieldsSet.add("sendEdt");
        fieldsSet.add("sendButton");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.InvitesTabFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("rootView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        // This class is keyed here and again under the `Inject` annotation further down. The two
        // sets live in different inner maps, so neither overwrites the other.
        injectableClassName = "t2d.wyb.fragments.VerifyAccountFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("codeNotReceived");
        fieldsSet.add("progressWheel");
        fieldsSet.add("continueButton");
        fieldsSet.add("phoneNumberEdt");
        fieldsSet.add("phoneCodeHintTextView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.ui.GenderSwitchView";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("maleButton");
        fieldsSet.add("femaleButton");
        fieldsSet.add("selectedLayout");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.ui.SwitchView";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("leftButton");
        fieldsSet.add("rightButton");
        fieldsSet.add("selectedLayout");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        // The `add` calls are not in name order (`cat1`, `cat3`, then `cat2`, `cat4`). A `HashSet`
        // keeps no order, so the order of these calls has no effect on the result.
        injectableClassName = "t2d.wyb.fragments.AddDrinkFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("cat1");
        fieldsSet.add("cat3");
        fieldsSet.add("drinkRecyclerView");
        fieldsSet.add("addDrinkButton");
        fieldsSet.add("timeTextView");
        fieldsSet.add("cat2");
        fieldsSet.add("cat4");
        fieldsSet.add("rootView");
        fieldsSet.add("timeAddButton");
        fieldsSet.add("timeRemoveButton");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.TimelineFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("graphView");
        fieldsSet.add("rootView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        // `SettingsFragment` and `BeforeStartFragment` share several field names, such as
        // `weightNumberEdt` and `genderSwitchButton`. Their sets are separate objects, so editing
        // one block never alters the other.
        injectableClassName = "t2d.wyb.fragments.SettingsFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("weightNumberEdt");
        fieldsSet.add("accountNumber");
        fieldsSet.add("bacMessageEdt");
        fieldsSet.add("progressWheel");
        fieldsSet.add("groupNameEdt");
        fieldsSet.add("resetBacButton");
        fieldsSet.add("rootView");
        fieldsSet.add("genderSwitchButton");
        fieldsSet.add("weightSwitchButton");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.BeforeStartFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("weightNumberEdt");
        fieldsSet.add("progressWheel");
        fieldsSet.add("groupNameEdt");
        fieldsSet.add("finishButton");
        fieldsSet.add("genderSwitchButton");
        fieldsSet.add("weightSwitchButton");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.GroupsTabFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("emptyPanel");
        fieldsSet.add("progressWheel");
        fieldsSet.add("rootView");
        fieldsSet.add("groupListView");
        fieldsSet.add("newGroupButton");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.MainGroupsFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("groupsViewPager");
        fieldsSet.add("selectorHighlight");
        fieldsSet.add("invitesButton");
        fieldsSet.add("groupsButton");
        fieldsSet.add("rootView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.fragments.DrinksFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("drinksListView");
        fieldsSet.add("noDrinksText");
        fieldsSet.add("rootView");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        injectableClassName = "t2d.wyb.ui.DashboardMenuView";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("disclaimerButton");
        fieldsSet.add("safeRideButton");
        fieldsSet.add("moreContainer");
        fieldsSet.add("recipesButton");
        fieldsSet.add("addDrinkButton");
        fieldsSet.add("myStuffLabelContainer");
        fieldsSet.add("groupsButton");
        fieldsSet.add("drinksButton");
        fieldsSet.add("settingsButton");
        fieldsSet.add("achievementsButton");
        fieldsSet.add("timeLineButton");
        mapClassWithInjectionNameToFieldSet.put(injectableClassName, fieldsSet );

        // The name variable is reused, but the inner map gets its own variable. That keeps the
        // `InjectView` map filled above from being touched by the puts that follow.
        annotationClassName = "com.google.inject.Inject";
        Map<String, Set<String>> mapClassWithInjectionNameToInjectFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        // Same get-or-create step as for the first annotation: an inner map already registered
        // under `com.google.inject.Inject` is kept, and a new one is registered only when none
        // exists.
        if( mapClassWithInjectionNameToInjectFieldSet == null ){
            mapClassWithInjectionNameToInjectFieldSet = new HashMap<String, Set<String>>();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToInjectFieldSet);
        }

        // This is the only class recorded with `@Inject` fields, two of them. It is the same class
        // name used under `InjectView`, but it sits in this annotation's own inner map.
        injectableClassName = "t2d.wyb.fragments.VerifyAccountFragment";
        fieldsSet = new HashSet<String>();
        fieldsSet.add("codeTextWatcher");
        fieldsSet.add("phoneTextWatcher");
        mapClassWithInjectionNameToInjectFieldSet.put(injectableClassName, fieldsSet );

    }

    /**
     * The body is empty, so the map passed in returns exactly as it arrived, with no annotation or
     * class keys added for methods.
     */
    @Override
    public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet){
    }

    /**
     * Also empty: the caller's map is left unchanged, and no constructor is recorded under any
     * annotation.
     */
    @Override
    public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet){
    }

    /**
     * Adds one name per class to the caller's set. Because it is a `HashSet`, adding a name that
     * is already present is a no-op, so repeated calls leave the set the same size.
     */
    @Override
    public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet){
        // There are 27 names here. Each of the 26 classes keyed in the `InjectView` field map
        // appears, and so does `MainActivity`, which has no field entry in either annotation map
        // filled above.
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.DashboardMainFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.activities.MainActivity");
        classesContainingInjectionPointsSet.add("t2d.wyb.ui.DashboardMessageFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.PeopleFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.GroupSettingsFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.AchievementsTab");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.GroupFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.RecipesFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.NewGroupFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.RecipesTabFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.AchievementsFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.SafeRideFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.ui.MenuButton");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.ChatFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.activities.DashboardActivity");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.InvitesTabFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.VerifyAccountFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.ui.GenderSwitchView");
        classesContainingInjectionPointsSet.add("t2d.wyb.ui.SwitchView");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.AddDrinkFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.SettingsFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.TimelineFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.GroupsTabFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.BeforeStartFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.MainGroupsFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.fragments.DrinksFragment");
        classesContainingInjectionPointsSet.add("t2d.wyb.ui.DashboardMenuView");
    }


    /**
     * Adds fully qualified type names to the caller's set: a fixed list first, then up to two
     * fragment-manager names chosen by static flags. Duplicates collapse because the argument is a
     * `HashSet`.
     */
    @Override
    public void fillBindableClasses(HashSet<String> injectedClasses) {
        // The fixed list mixes platform widgets, support-library views, one third-party graph view
        // and the app's own `ui` classes. All are added unconditionally, whatever the
        // `FragmentUtil` flags hold.
        injectedClasses.add("t2d.wyb.ui.WeightSwitchButton");
        injectedClasses.add("android.support.v4.view.ViewPager");
        injectedClasses.add("android.view.View");
        injectedClasses.add("android.widget.ScrollView");
        injectedClasses.add("android.support.v7.widget.RecyclerView");
        injectedClasses.add("t2d.wyb.ui.BounceButton");
        injectedClasses.add("t2d.wyb.ui.MenuButton");
        injectedClasses.add("t2d.wyb.ui.MyriadTextView");
        injectedClasses.add("t2d.wyb.ui.GenderSwitchView");
        injectedClasses.add("android.widget.ListView");
        injectedClasses.add("android.widget.ImageView");
        injectedClasses.add("android.widget.LinearLayout");
        injectedClasses.add("t2d.wyb.ui.MyriadButton");
        injectedClasses.add("t2d.wyb.ui.DashboardMenuView");
        injectedClasses.add("com.jjoe64.graphview.GraphView");
        injectedClasses.add("t2d.wyb.ui.CodeTextWatcher");
        injectedClasses.add("android.widget.ImageButton");
        injectedClasses.add("android.widget.TextView");
        injectedClasses.add("android.widget.Button");
        injectedClasses.add("android.telephony.PhoneNumberFormattingTextWatcher");
        injectedClasses.add("android.view.ViewGroup");
        injectedClasses.add("t2d.wyb.ui.SwitchView");
        injectedClasses.add("android.widget.EditText");
        injectedClasses.add("t2d.wyb.ui.ProgressWheel");
        injectedClasses.add("android.widget.RelativeLayout");

        // Read at call time: the platform `FragmentManager` name is added only when `hasNative` is
        // true. The two checks are independent, so both names, one of them or neither may end up
        // in the set.
        if (FragmentUtil.hasNative)
            injectedClasses.add("android.app.FragmentManager");

        // The support-library `FragmentManager` is a distinct class name from the platform one.
        // When both flags are true, both entries are added side by side.
        if (FragmentUtil.hasSupport)
            injectedClasses.add("android.support.v4.app.FragmentManager");

    }
}
