package com.ixdario.philipstvapp.epg;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Person is a just a small utility class representing cast/crew informations.
 */
public final class Person
{
	/** Person type , for instance,actor/director */
    public String type = "";
    /** Id of the person*/
    public String id;
    public String name = "";
    public String role = "";

    /**
	 * Parse JSON array of persons from the input data
	 * 
	 * @param personsStr
	 *            : input data string
	 * @return list of persons
	 */
    public static List parsePersons(String personsStr) {
        // Null or empty input yields an empty list. On malformed JSON, the persons parsed before
        // the error are kept and returned.
        List persons = new ArrayList();

        if (!TextUtils.isEmpty(personsStr))
        {
            try
            {
                JSONArray programArray = new JSONArray(personsStr);

                int length = programArray.length();
                for (int i = 0; i < length; i++)
                {
                    Person person = new Person();

                    JSONObject obj = programArray.getJSONObject(i);
                    // Absent keys give null here, replacing the empty-string defaults.
                    person.type = obj.optString("type", null);
                    person.id = obj.optString("id", null);
                    person.name = obj.optString("name", null);
                    person.role = obj.optString("role", null);

                    persons.add(person);
                }
            }catch (JSONException e)
            {
                String s = EpgTags.tag;
                new StringBuilder("toPersonList JSONException:").append(e.getMessage());
            }
        }
        return persons;
    }

    /**
	 * Get JSON array string from list of persons
	 * 
	 * @param persons
	 *            : list of input persons
	 * @return JSON string representation of list of input persons
	 */
    public static String toJsonArray(Iterable persons)
    {
        JSONArray jsonPersons = new JSONArray();

        // A null iterable yields "[]". Every element must be a Person, or the cast throws.
        if (persons != null)
        {
            for (Person person : (Iterable<Person>) persons)
            {
                jsonPersons.put(person.toJson());
            }
        }

        return jsonPersons.toString();
    }

    private JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("type", type);
            obj.put("id", id);
            obj.put("name", name);
            obj.put("role", role);
        } catch (JSONException ignore)
        {
        }
        return obj;
    }

    @Override public final String toString()
    {
        return toJson().toString();
    }
}
