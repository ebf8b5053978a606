package de.norrotor.lda.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Reflection helpers built on Commons BeanUtils. Both methods work on readable bean properties and
 * pass on reflection failures to the caller.
 */
public final class BeanUtils
{

    /**
     * Copy all property values over that have non-null values in source instance. 
     * @param _dst  destination
     * @param _src  source
     * @param _ignoreNulls  ignore null values from source
     * @throws IllegalAccessException 
     * @throws InvocationTargetException 
     * @throws NoSuchMethodException 
     */
    public static <T> void copyProperties(T _dst, T _src, boolean _ignoreNulls) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
    {
        if (_ignoreNulls)
        {
            // A null slave makes merge return just the source's described properties. That set
            // includes the read-only "class" entry, which the setter check below skips.
            for (Map.Entry<?, ?> entry : merge(_src, null).entrySet()) 
            {
                // Null source values and properties without a setter on the destination are
                // skipped, so the destination keeps its current value for them.
                if (entry.getKey() != null && entry.getValue() != null && PropertyUtils.isWriteable(_dst, entry.getKey().toString()))
                {
                    org.apache.commons.beanutils.BeanUtils.copyProperty(_dst, entry.getKey().toString() , entry.getValue());
                }
            }
        }
        else
        {
            // This branch copies null values as well and can overwrite destination values with
            // null.
            org.apache.commons.beanutils.BeanUtils.copyProperties(_dst, _src);
        }
    }
    
    /**
     * Merges two objects of same type to representation as map.
     * @param _master
     * @param _slave
     * @throws IllegalAccessException 
     * @throws InvocationTargetException 
     * @throws NoSuchMethodException 
     */
    public static <T> Map<String, ? extends Object> merge(T _master, T _slave) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
    {
        // The master's values win. The slave only fills keys that the master lacks or holds as
        // null. Example: master {a=1, b=null} and slave {b=2, c=3} give {a=1, b=2, c=3}.
        Map<String, Object> map = null;
        
        if (_master == null)
        {
            if (_slave == null)
            {
                // When both inputs are null, this map is immutable and put would fail.
                map = Collections.emptyMap();
            }
            else
            {
                map = PropertyUtils.describe(_slave);
            }
        }
        else
        {
            map = PropertyUtils.describe(_master);
            if (_slave != null)
            {
                Map<String, Object> tmp = PropertyUtils.describe(_slave);
                for (Map.Entry<String, Object> entry : tmp.entrySet())
                {
                    if (map.get(entry.getKey()) == null)
                    {
                        map.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        
        return map;
    }
}
