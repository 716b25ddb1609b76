/*
 * Tests whether an entity class or instance implements the Addable, Modifiable or Deletable marker
 * types, so callers can check which operations a domain type allows.
 */
package com.zenvoto.gtip.persistence.domain.helper;

import com.zenvoto.gtip.persistence.domain.Addable;
import com.zenvoto.gtip.persistence.domain.Deletable;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.persistence.domain.Modifiable;

public class DomainOperationHelper {
	/**
	 * The class forms use isAssignableFrom, so subclasses and subinterfaces of a marker count too;
	 * the instance forms use instanceof, which gives false for null.
	 */
	public static boolean isAddable(Class<? extends Entityable> clazz) {
		return Addable.class.isAssignableFrom(clazz);
	}

	public static boolean isAddable(Entityable domain) {
		return domain instanceof Addable;
	}

	public static boolean isModifiable(Class<? extends Entityable> clazz) {
		return Modifiable.class.isAssignableFrom(clazz);
	}

	public static boolean isModifiable(Entityable domain) {
		return domain instanceof Modifiable;
	}

	public static boolean isDeletable(Class<? extends Entityable> clazz) {
		return Deletable.class.isAssignableFrom(clazz);
	}

	public static boolean isDeletable(Entityable domain) {
		return domain instanceof Deletable;
	}

}
