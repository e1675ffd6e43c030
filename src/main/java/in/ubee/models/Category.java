/*
 * Holds a category id and name read from JSON, with value equality on both fields and a sort order
 * that puts the category whose id is other after the rest and orders the others by name.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonMapper;
import in.ubee.models.util.JsonModel;

import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class Category extends JsonModel {

    /**
     * Id that the comparator sorts after every category with a different id.
     */
    private static final String OTHER_CATEGORY = "other";

    private static final long serialVersionUID = -1858487642117862196L;

    @JsonField(name = "id")
    private String mId;

    @JsonField(name = "name")
    private String mName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Combines id and name in the same way equals compares them, so equal categories share a hash;
     * a null field counts as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Category other = (Category) obj;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        return true;
    }

    /**
     * Hands the categories key to JsonMapper.parseList and casts the result, unchecked, to a list
     * of Category.
     */
    public static List<Category> parseListFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        return (List<Category>) JsonMapper.parseList(jsonObject, Category.class, "categories");
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Example: ids a, other and b with names Zoo, Misc and Bar sort as Bar, Zoo, Misc. Ids and
     * names must be non-null, because getId().equals and getName().compareTo are called on them.
     */
    public static Comparator<Category> getComparator() {
        return new Comparator<Category>() {
            @Override
            public int compare(Category category1, Category category2) {
                return compareCategories(category1, category2);
            }

            public int compareCategories(Category category1, Category category2) {
                if (category1.getId().equals(OTHER_CATEGORY)) {
                    return 1;
                }
                if (category2.getId().equals(OTHER_CATEGORY)) {
                    return -1;
                }
                return category1.getName().compareTo(category2.getName());
            }
        };
    }

}
