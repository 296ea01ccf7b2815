/*
 * Fills in missing request parameters with empty strings, based on the value of the lbm parameter.
 * A properties resource, loaded once on first use, maps each lbm value to a comma-separated list
 * of field names.
 */
package com.fennovik.webapi.filter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class ParamFilter {
    static volatile Properties properties = null;
    public static void process(Map param){
        if (properties == null){
            load();
        }
        Object _lbm = param.get("lbm");
        if (_lbm == null || "".equals(_lbm)){
            return;
        }
        String default_fields = properties.getProperty((String)_lbm);
        if (default_fields != null){
            // Example: if lbm X maps to a,b and param is {lbm=X, a=1}, then b="" is added and a is
            // left as it is. The split does not trim spaces around names.
            String[] fields = default_fields.split(",");
            for (String field: fields ){
                if (param.get(field) == null){
                    param.put(field,"");
                }
            }
        }
    }

    private static synchronized void load(){
        // Rechecked under the lock so that concurrent first callers load only once. The properties
        // field is set only after loading, even when an IOException left the load partial.
        if(properties == null){
            System.out.println("load default value begin...");
            InputStream is = ParamFilter.class.getResourceAsStream("lbm_default_fields.properties");
            if(is != null){
                Properties loaded = new Properties();
                try{
                    loaded.load(is);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                properties = loaded;
            }
        }
    }

    public static void main(String[] args) {
        load();
    }
}
