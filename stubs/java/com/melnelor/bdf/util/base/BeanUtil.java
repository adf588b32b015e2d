// Small replacement of the maker's library.
package com.melnelor.bdf.util.base;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;

public class BeanUtil {

    public static <T> T copyProperties(Object source, Class<T> type) {
        if (source == null) {
            return null;
        }
        T target = BeanUtils.instantiateClass(type);
        BeanUtils.copyProperties(source, target);
        return target;
    }

    public static <T> List<T> copyPropertyToList(List<?> beans, Class<T> type, String property) {
        return beans.stream().map(bean -> type.cast(new BeanWrapperImpl(bean).getPropertyValue(property))).collect(Collectors.toList());
    }
}
