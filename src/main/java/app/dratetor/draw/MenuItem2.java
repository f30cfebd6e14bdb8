/*
 * Turns one menu entry, given as a HashMap, into a node holding a name, form type, form id, a
 * fixed module string and a list of child nodes, and can write those fields out as JSON. Children
 * come from the entry's CHILD_MENU_DETAIL map, one per key in sorted key order. When that map is
 * empty, they are fetched from DrateTorRenderer by form id instead. Children built from the map
 * are filled through setters, so their own children are not expanded.
 */
package app.dratetor.draw;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem2 {

    /**
     * The raw map this node was built from; each child keeps its own sub-map here.
     */
    Object data;
    private ArrayList<MenuItem2> children=null;
    private String menuName = null;
    private String formType = null;
    private String formId = null;
    private String module = null;

    /**
     * Leaves every field null; the map constructor uses this form and fills each child through
     * setters.
     */
    public MenuItem2(){

    }
    public MenuItem2(Object o) {
        this.data = o;

        if(this.data!=null){
            HashMap hashMap=(HashMap)this.data ;
            // CHILD_MENU_DETAIL must be present; if it is missing, size() below throws
            // NullPointerException.
            HashMap childMenuDetail=(HashMap)hashMap.get("CHILD_MENU_DETAIL");


            Log.e("MenuObject","list size = "+childMenuDetail.size());
            if(childMenuDetail.size()>0){
                // TreeSet orders the keys as strings, so "10" sorts before "2".
                SortedSet<String> keys = new TreeSet<String>(childMenuDetail.keySet());
                //collecting the child menu details.
                //iterating the child menu details.
                children = new ArrayList<>();
                for (String key : keys) {
                    HashMap childData = (HashMap) childMenuDetail.get(key);
                    MenuItem2 child = new MenuItem2();
                    child.setFormType((String) childData.get("FORM_TYPE"));
                    child.setFormId((String) childData.get("FORM_ID"));
                    child.setMenuName((String) childData.get("MENU_NAME"));
                    child.setModule("xmwpolycab");
                    child.setData(childData);
                    children.add(child);
                }
                this.menuName = (String)(hashMap.get("MENU_NAME"));
                this.formType = (String)(hashMap.get("FORM_TYPE"));
                this.formId = (String)(hashMap.get("FORM_ID"));
                this.module = "xmwpolycab";

            }else {
                // With no child entries, the fields are set only when MENU_NAME is present;
                // otherwise they and children all stay null.
                if (hashMap.get("MENU_NAME") != null) {

                    this.menuName = (String) (hashMap.get("MENU_NAME"));
                    this.formType = (String) (hashMap.get("FORM_TYPE"));
                    this.formId = (String) (hashMap.get("FORM_ID"));
                    this.module = "xmwpolycab";

                    this.children = DrateTorRenderer.getButtonMenuItems(this.formId);
                }
            }

        }
    }


    public Object getData() {
        return this.data ;
    }

    /**
     * May return null, e.g. for nodes made by the empty constructor or entries lacking both child
     * entries and MENU_NAME.
     */
    public ArrayList<MenuItem2> getChildren() {
        return this.children ;
    }
    public String getFormType() {
        return this.formType ;
    }
    public String getFormId() {
        return this.formId ;
    }

    public String getMenuName() {
            return this.menuName;
        }



    public void setData(Object data) {
        this.data = data;
    }

    public void setChildren(ArrayList<MenuItem2> children) {
        this.children = children;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so unset fields are left out; the
            // id key is spelled form_Id.
            json.put("menuName", this.menuName);
            json.put("formType", this.formType);
            json.put("form_Id", this.formId);
            json.put("module", this.module);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return json;
    }
}
