package in.ubee.api.private_;

import in.ubee.models.exceptions.InvalidMappingException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocaleJsonMapper
{
    /**
     * Converts Locale instance to JSON object.
     *
     * @param locale Locale instance to be converted.
     *
     * @return JSON object with "locale" containing constructed locale.
     */
    public static JSONObject localeToJson(Locale locale) throws InvalidMappingException
    {
        JSONObject json = new JSONObject();

        try
        {
            String countrySuffix = "";

            if (locale.getCountry() != null && locale.getCountry().length() > 0)
            {
                countrySuffix = "-" + locale.getCountry();
            }

            json.put("locale", locale.getLanguage() + countrySuffix);
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed at mapping Locale to json", e);
        }

        return json;
    }
}
