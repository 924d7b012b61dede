/*
 * Holds a contact card of name, orgn, jobt and depart, plus three lists of labelled entries, and
 * converts it to and from a Gson JsonObject. Phones, emails and adds are each stored as Item
 * arrays. In JSON they travel as arrays of two-element [label, value] arrays under the keys
 * "phone", "Email" and "add". toJsonObject omits null fields. fromJsonObject fills only the fields
 * whose keys are present, so on an already filled contact it merges in the new values.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleContact implements Serializable {
    private static final long serialVersionUID = -8574890580116711071L;

    private String name;
    private String orgn;
    private String jobt;
    private String depart;
    /**
     * Each list is null until it is set or parsed. fromJsonObject never assigns an empty array, so
     * after parsing a list is either null or holds at least one Item.
     */
    private Item[] phones;
    private Item[] emails;
    private Item[] adds;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgn() {
        return orgn;
    }

    public void setOrgn(String orgn) {
        this.orgn = orgn;
    }

    public String getJobt() {
        return jobt;
    }

    public void setJobt(String jobt) {
        this.jobt = jobt;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public Item[] getPhones() {
        return phones;
    }

    public void setPhones(Item[] phones) {
        this.phones = phones;
    }

    public Item[] getEmails() {
        return emails;
    }

    public void setEmails(Item[] emails) {
        this.emails = emails;
    }

    public Item[] getAdds() {
        return adds;
    }

    public void setAdds(Item[] adds) {
        this.adds = adds;
    }

    /**
     * Inner, non-static class, so each Item needs an enclosing SimpleContact; new Item() inside
     * this class's instance methods uses this. Java serialization of an Item therefore also writes
     * its enclosing contact.
     */
    public class Item implements Serializable {
        private static final long serialVersionUID = -1295599608639474970L;
        private String value;
        private String label;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Keys are written only for non-null fields. Example: name "A" plus one phone Item with label
     * "work" and value "123" gives {"name":"A","phone":[["work","123"]]}.
     */
    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();
        if (name != null) {
            jsonObject.addProperty("name", name);
        }
        if (orgn != null) {
            jsonObject.addProperty("orgn", orgn);
        }
        if (jobt != null) {
            jsonObject.addProperty("jobt", jobt);
        }
        if (depart != null) {
            jsonObject.addProperty("depart", depart);
        }
        // Each Item's label and value must be non-null, because Gson's JsonPrimitive constructor
        // throws on null.
        if (phones != null) {
            JsonArray phonesArray = new JsonArray();
            for (Item item : phones) {
                JsonArray array = new JsonArray();
                JsonPrimitive labelPrimitive = new JsonPrimitive(item.getLabel());
                JsonPrimitive valuePrimitive = new JsonPrimitive(item.getValue());
                array.add(labelPrimitive);
                array.add(valuePrimitive);
                phonesArray.add(array);
            }
            jsonObject.add("phone", phonesArray);
        }
        if (emails != null) {
            JsonArray emailsArray = new JsonArray();
            for (Item item : emails) {
                JsonArray array = new JsonArray();
                JsonPrimitive labelPrimitive = new JsonPrimitive(item.getLabel());
                JsonPrimitive valuePrimitive = new JsonPrimitive(item.getValue());
                array.add(labelPrimitive);
                array.add(valuePrimitive);
                emailsArray.add(array);
            }
            // Uses the capitalized key "Email", the same spelling fromJsonObject reads.
            jsonObject.add("Email", emailsArray);
        }
        if (adds != null) {
            JsonArray youjiansArray = new JsonArray();
            for (Item item : adds) {
                JsonArray array = new JsonArray();
                JsonPrimitive labelPrimitive = new JsonPrimitive(item.getLabel());
                JsonPrimitive valuePrimitive = new JsonPrimitive(item.getValue());
                array.add(labelPrimitive);
                array.add(valuePrimitive);
                youjiansArray.add(array);
            }
            // The value is always written as a string. An address that was read from a JSON object
            // therefore comes back as quoted JSON text, not as an object.
            jsonObject.add("add", youjiansArray);
        }
        return jsonObject;
    }

    /**
     * A null argument does nothing. An absent key leaves its field untouched.
     */
    public void fromJsonObject(JsonObject jsonObject) {
        if (jsonObject != null && jsonObject instanceof JsonObject) {
            JsonElement nameElement = jsonObject.get("name");
            if (nameElement != null) {
                name = nameElement.getAsString();
            }
            nameElement = jsonObject.get("orgn");
            if (nameElement != null) {
                orgn = nameElement.getAsString();
            }
            nameElement = jsonObject.get("jobt");
            if (nameElement != null) {
                jobt = nameElement.getAsString();
            }
            nameElement = jsonObject.get("depart");
            if (nameElement != null) {
                depart = nameElement.getAsString();
            }
            // Entries that are not arrays, or are empty arrays, are skipped. Otherwise element 0
            // becomes the label and element 1 the value, both through getAsString. Example:
            // [["work","123"],"x",[]] yields one Item.
            nameElement = jsonObject.get("phone");
            if (nameElement != null && nameElement.isJsonArray()) {
                JsonArray array = nameElement.getAsJsonArray();
                List<Item> items = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JsonElement element = array.get(i);
                    if (element.isJsonArray()) {
                        JsonArray pair = element.getAsJsonArray();
                        if (pair.size() > 0) {
                            Item item = new Item();
                            {// label
                                item.setLabel(pair.get(0).getAsString());// 标签
                            }
                            {// value
                                item.setValue(pair.get(1).getAsString());
                            }
                            items.add(item);
                        }
                    }
                }
                // Only a non-empty result replaces phones, so "phone":[] leaves any previous
                // phones in place.
                if (items.size() > 0) {
                    phones = new Item[items.size()];
                    items.toArray(phones);
                }

            }
            nameElement = jsonObject.get("add");
            if (nameElement != null && nameElement.isJsonArray()) {
                JsonArray array = nameElement.getAsJsonArray();
                List<Item> items = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JsonElement element = array.get(i);
                    if (element.isJsonArray()) {
                        JsonArray pair = element.getAsJsonArray();
                        if (pair.size() > 0) {
                            Item item = new Item();
                            {// label
                                item.setLabel(pair.get(0).getAsString());// 标签
                            }
                            {// value
                                // A value that is a JSON object is stored as its JSON text. A
                                // primitive is stored as its string form. An array or a JSON null
                                // leaves the value null.
                                nameElement = pair.get(1);
                                if (nameElement.isJsonObject()) {
                                    item.setValue(nameElement.toString());
                                } else if (nameElement.isJsonPrimitive()) {
                                    item.setValue(nameElement.getAsString());
                                }
                            }
                            items.add(item);
                        }
                    }
                }
                if (items.size() > 0) {
                    adds = new Item[items.size()];
                    items.toArray(adds);
                }

            }
            // Follows the same entry rules as phone, and again only a non-empty result replaces
            // the field.
            nameElement = jsonObject.get("Email");
            if (nameElement != null && nameElement.isJsonArray()) {
                JsonArray array = nameElement.getAsJsonArray();
                List<Item> items = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JsonElement element = array.get(i);
                    if (element.isJsonArray()) {
                        JsonArray pair = element.getAsJsonArray();
                        if (pair.size() > 0) {
                            Item item = new Item();
                            {// label
                                item.setLabel(pair.get(0).getAsString());// 标签
                            }
                            {// value
                                item.setValue(pair.get(1).getAsString());
                            }
                            items.add(item);
                        }
                    }
                }
                if (items.size() > 0) {
                    emails = new Item[items.size()];
                    items.toArray(emails);
                }

            }
        }
    }

}
