package com.vmware.vrni.model.vrni;

/** 
 * Marker Interface. parent for StringKeyValueList and BooleanKeyValueList
 */
public interface KeyValueList {

}
