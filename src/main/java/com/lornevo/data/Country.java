/*
 * Plain serializable holder of a country's key, code and name, all in public fields.
 */
package com.lornevo.data;

import java.io.Serializable;

public class Country implements Serializable {

    public String key;

    // 国家代码
    public String code;

    // 国家名
    public String name;

}
