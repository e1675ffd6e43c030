package in.ubee.api.profile;

import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.Jsonable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class that describes a user profile. Method {@code parseToJSON} and {@code
 * parseFromJSON} are not thread safe
 *
 */
public class UserProfile implements Jsonable {

  /**
   * Gender of the user, stringified by its value in toString()
   */
  public static enum Gender {
    /**
     * These strings are the form stored in preferences and JSON; genderFromValue reverses them.
     */
    MALE("masculine"), FEMALE("feminine"), UNDEFINED("undefined");

    private final String value;

    Gender(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Null or unknown text maps to UNDEFINED.
     */
    public static Gender genderFromValue(String value) {
      Gender result = UNDEFINED;
      if (value != null && !value.equals("undefined")) {
        if (value.equals("masculine")) {
          result = MALE;
        } else if (value.equals("feminine")) {
          result = FEMALE;
        }
      }
      return result;
    }

    @Override
    public String toString() {
      return value;
    }
  }

  private static final String KEY_SHARED_PREFERENCES_USER_PROFILE =
      "in.ubee.api.userprofile.sharedpreferences";

  /**
   * Zero means unknown; only positive ages are written to JSON or preferences.
   */
  public static final int AGE_UNDEFINED = 0x00;

  private int mAge;
  private Gender mGender;

  /**
   * Constructs a {@code UserProfile} object with age and gender if the age is known or if user
   * decided to divulge
   */
  public UserProfile(int age, Gender gender) {
    this.mAge = age;
    // A null gender becomes UNDEFINED here. The no-argument constructor leaves it null, and equals
    // treats null and UNDEFINED as different.
    this.mGender = (gender == null) ? Gender.UNDEFINED : gender;
  }

  /**
   * Constructs a {@code UserProfile} object with no information about age and/or gender, default.
   */
  public UserProfile() {
    // Empty, age is left undefined and gender null.
  }

  /**
   * {@inheritDoc} Transforms this {@code UserProfile} instance into a {@code JSONObject}. Refer to
   * UserProfile JSON scheme to have the JSON representation specification.
   */
  @Override
  public JSONObject parseToJSON() throws InvalidMappingException {
    try {
      JSONObject result = new JSONObject();

      if (mAge > 0) {
        result.put("age", mAge);
      }

      if (mGender != null && mGender != UserProfile.Gender.UNDEFINED) {
        // The enum's text comes from toString, so "masculine" or "feminine" is written.
        result.put("gender", mGender);
      }

      return result;
    } catch (JSONException e) {
      throw new InvalidMappingException("UserProfile mapping has failed", e);
    }
  }

  /**
   * {@inheritDoc} Fills in some of the fields of the {@code UserProfile} instance from the given
   * {@code JSONObject}. Refer to UserProfile JSON scheme to have the JSON representation
   * specification. .
   */
  @Override
  public void parseFromJSON(JSONObject json) throws InvalidMappingException {
    try {
      // Absent keys leave the current field unchanged. A non-numeric age raises JSONException,
      // which is rethrown as InvalidMappingException.
      if (json.has("age")) {
        this.mAge = json.getInt("age");
      }

      if (json.has("gender")) {
        this.mGender = UserProfile.Gender.genderFromValue(json.getString("gender"));

      }
    } catch (JSONException e) {
      throw new InvalidMappingException(e.getMessage(), e);
    }
  }

  /**
   * Sets the information as default profile
   *
   * @param context, the cntext to use
   */
  public void saveAsDefaultUserProfile(Context context) {
    // An unknown age is not written and not removed, so a previously saved age stays. UNDEFINED is
    // stored as "undefined". commit writes synchronously.
    final SharedPreferences.Editor editor =
        context.getSharedPreferences(KEY_SHARED_PREFERENCES_USER_PROFILE, Context.MODE_PRIVATE)
            .edit();

    if (mGender != null) {
      editor.putString("gender", mGender.getValue());
    }

    if (mAge > 0) {
      editor.putInt("age", mAge);
    }

    editor.commit();
  }

  /**
   * Clears currently stored user profile
   *
   * @param context the context to use
   */
  public static void clearDefaultUserProfile(Context context) {
    final SharedPreferences.Editor editor =
        context.getSharedPreferences(KEY_SHARED_PREFERENCES_USER_PROFILE, Context.MODE_PRIVATE)
            .edit();

    editor.remove("gender");
    editor.remove("age");

    editor.commit();
  }

  @Override
  public String toString() {
    // Locale.US keeps the age digits in ASCII whatever the device locale.
    return String
        .format(Locale.US, "[Age:%d] [Gender:%s]", mAge, mGender);
  }

  /**
   * Tries to load user profile information stored in android shared preferences
   *
   * @param context the context to use
   * @return a instance of {@code UserProfile} with whatever information is saved in Android shared
   * preferences.
   */
  public static UserProfile defaultProfile(Context context) {
    // A null context gives an empty profile instead of failing.
    if (context == null) {
      return new UserProfile(AGE_UNDEFINED, Gender.UNDEFINED);
    }

    final SharedPreferences preferences = context
        .getSharedPreferences(KEY_SHARED_PREFERENCES_USER_PROFILE, Context.MODE_PRIVATE);

    final UserProfile.Gender gender = UserProfile.Gender
        .genderFromValue(preferences.getString("gender", UserProfile.Gender.UNDEFINED.getValue()));
    // A missing age reads back as AGE_UNDEFINED.
    final int age = preferences.getInt("age", UserProfile.AGE_UNDEFINED);

    return new UserProfile(age, gender);
  }

  /**
   * Uses the same two fields as equals, so equal profiles hash alike.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;

    result = prime * result + mAge;
    result = prime * result + ((mGender == null) ? 0 : mGender.hashCode());

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    if (getClass() != obj.getClass()) {
      return false;
    }

    final UserProfile other = (UserProfile) obj;

    if (mAge != other.mAge) {
      return false;
    }

    if (mGender != other.mGender) {
      return false;
    }

    return true;
  }

}
