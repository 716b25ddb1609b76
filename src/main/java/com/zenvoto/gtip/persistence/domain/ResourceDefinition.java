/*
 * Immutable holder for a resource's name, its Resourceable type and whether several resources are
 * allowed, all set once in the constructor.
 */
package com.zenvoto.gtip.persistence.domain;

/**
 * 资源定义类，存储资源信息
 *
 */
public class ResourceDefinition {
    private final boolean multiple;
    private final Class<? extends Resourceable> type;
    /**
     * name is public final and is also returned by getName.
     */
    public final String name;

    public ResourceDefinition(boolean multiple, Class<? extends Resourceable> type, String name) {
        this.multiple = multiple;
        this.type = type;
        this.name = name;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public Class<? extends Resourceable> getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
