/*
 * Streams a JSON object through a Moshi JsonReader into a list of UserAuditCategory values. Each
 * value has a name, an audit threshold and a restart-on-failed-audit flag. Parsing is strict: the
 * top-level object may hold only the userAuditCategories key, and each category object may hold
 * only its three known keys. All three are required. Categories are appended to a list held by a
 * lazily created shared instance, so repeated parses accumulate. Callers can look a category up by
 * name or replace the whole list.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

import com.raltevex.prodiagnosticscore.framework.UserAuditCategory;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

public class UserAuditCategoriesManager extends JsonConfigurationParser {
    /**
     * JSON key names used both for matching the input and for building error messages.
     */
    public static final String USER_AUDIT_CATEGORIES = "userAuditCategories";
    public static final String NAME = "name";
    public static final String AUDIT_THRESHOLD = "auditThreshold";
    public static final String RESTART_TEST_SUITE_ON_FAILED_AUDIT = "restartTestSuiteOnFailedAudit";

    private static UserAuditCategoriesManager sharedInstance;
    
    /**
     * Appended to by every successful category read; parseJson never clears it.
     */
    private List<UserAuditCategory> userAuditCategories;

    private UserAuditCategoriesManager() {
        userAuditCategories = new ArrayList<>();
    }

    public static UserAuditCategoriesManager getInstance() {
        if (sharedInstance == null) sharedInstance = new UserAuditCategoriesManager();
        return sharedInstance;
    }

    /**
     * Any top-level key other than userAuditCategories makes the parse fail, so an empty object {}
     * is the only other input that returns true.
     */
    @Override
    public boolean parseJson(InputStream stream) {
        JsonReader reader = null;
        try {

            BufferedSource source = Okio.buffer(Okio.source(stream));
            reader = JsonReader.of(source);

            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();

                if (key.equals(USER_AUDIT_CATEGORIES)) {
                    reader.beginArray();

                    while (reader.hasNext()) {
                        reader.beginObject();

                        // Null sentinels let the checks after endObject tell a missing key from
                        // one that is present.
                        String name = null;
                        Double threshold = null;
                        Boolean restartTestSuiteOnFailedAudit = null;

                        while (reader.hasNext()) {
                            String innerKey = reader.nextName();
                            if (innerKey.equals(NAME)) {
                                name = reader.nextString();
                            } else if (innerKey.equals(AUDIT_THRESHOLD)) {
                                // nextDouble also accepts a numeric string; a value that is not a
                                // number raises an exception that the catch clauses turn into
                                // false.
                                threshold = reader.nextDouble();
                            } else if (innerKey.equals(RESTART_TEST_SUITE_ON_FAILED_AUDIT)) {
                                restartTestSuiteOnFailedAudit = reader.nextBoolean();
                            } else{
                                // Unknown keys fail the whole parse instead of being skipped, and
                                // categories added earlier from the same stream stay in the list.
                                setParsingError("Unknown element with name " + innerKey);
                                return false;
                            }
                        }

                        reader.endObject();

                        // Checks run only after the whole object is consumed, so key order inside
                        // a category does not matter.
                        if (name == null || name.isEmpty()){
                            setParsingError("User audit category must have a name");
                            return false;
                        }

                        if (threshold == null ){
                            setParsingError("User audit category threshold must have an " + AUDIT_THRESHOLD);
                            return false;
                        }


                        if (restartTestSuiteOnFailedAudit == null ){
                            setParsingError("User audit category must have flag " + RESTART_TEST_SUITE_ON_FAILED_AUDIT);
                            return false;
                        }


                        UserAuditCategory userAuditCategory = new UserAuditCategory(name, threshold, restartTestSuiteOnFailedAudit);
                        // The category is added only after all three checks pass; a later invalid
                        // category still leaves this one in the list.
                        userAuditCategories.add(userAuditCategory);

                    }

                    reader.endArray();

                } else{
                    setParsingError("Expecting JSON object with name " + USER_AUDIT_CATEGORIES);
                    return false;
                }

            }
            reader.endObject();
            reader.close();
            return true;

        } catch (IllegalStateException e) {
            setParsingError(e.getMessage());
            return false;
        } catch (JsonDataException e) {
            setParsingError(e.getMessage());
            return false;
        } catch (UnsupportedEncodingException e) {
            setParsingError(e.getMessage());
            return false;
        } catch (IOException e) {
            setParsingError(e.getMessage());
            return false;
        }

    }


    public List<UserAuditCategory> getUserAuditCategories() {
        return userAuditCategories;
    }

    public void setUserAuditCategories(List<UserAuditCategory> userAuditCategories) {
        this.userAuditCategories = userAuditCategories;
    }

    /**
     * Comparison ignores letter case and returns the first match in list order, or null when
     * nothing matches; a null argument matches nothing because equalsIgnoreCase(null) is false.
     */
    public UserAuditCategory getUserAuditCategoryWithName(String name){
        for (UserAuditCategory category : userAuditCategories){
            if (category.getName().equalsIgnoreCase(name)) return category;
        }
        return null;
    }

}
