/*
 * Adds, deletes and updates domain entities whose class is chosen at runtime. Each operation first
 * uses Asserts to check that the class allows it, then asks the entity's own canAdd, canDelete or
 * canModify hook, and only then writes. Add and delete return an "infor:" string built from the
 * entity. Update copies the incoming values onto the stored entity and writes an
 * ObjectModifyInformation record only when something changed.
 */
package com.zenvoto.gtip.module.base.service;

import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.ServiceResult;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.component.support.service.BaseService;
import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;
import com.zenvoto.gtip.module.base.domain.ObjectModifyInformation;
import com.zenvoto.gtip.persistence.domain.Addable;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Deletable;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.persistence.domain.Modifiable;
import com.zenvoto.gtip.persistence.domain.helper.DomainOperationHelper;
import com.zenvoto.gtip.util.ModifyUtils;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DomainGeneratedService extends BaseService {
	
	/**
	 * 添加实体
	 * @param e - 实体
	 * @param clazz - class
	 * @return 状态信息
	 */
	public String addEntity(Entityable e,Class<? extends Entityable> clazz) {
		// The class is checked first; the instance is then asked through canAdd.
		Asserts.assertTrue(
				DomainOperationHelper.isAddable(clazz), 
				Message.createUnAddableMessage(clazz));
		Addable addableE=(Addable)e;
		boolean canAdd=addableE.canAdd();
		// When the instance refuses, its validation message becomes the failure message.
		Asserts.assertTrue(canAdd, e.getValidateMessage());
		((BaseDomain)e).directSave();
		return "infor:"+e.toString();
	}
	
	/**
	 * 删除实体
	 * @param clazz - class
	 * @param idx - 删除的实体id
	 * @return 删除状态信息
	 */
	public String deleteEntity(Class<? extends Entityable> clazz,long idx) {
		Asserts.assertTrue(
				DomainOperationHelper.isDeletable(clazz), 
				Message.createUnDeletableMessage(clazz));
		// The entity is loaded by id; an unknown id fails the next assertion with the not-existing
		// message.
		Entityable e=BaseDomain.get(clazz,idx);
		Asserts.assertTrue(e!=null, Message.createUnExistedMessage(clazz));
		Deletable deletableE=(Deletable)e;
		assert deletableE != null;
		boolean canDelete=deletableE.canDelete();
		Asserts.assertTrue(canDelete, e.getValidateMessage());
		((BaseDomain)e).directDelete();
		return "infor:"+e.toString();
	}
	
	/**
	 * 编辑实体
	 * @param clazz - 类
	 * @param e - 更新的实体
	 * @param idx - 需要更新实体的id
	 * @return 更新后的实体
	 */
	public ServiceResult<Entityable,String> updateEntity(Class<? extends Entityable> clazz,Entityable e,long idx) {
		// Existence is checked before modifiability, the reverse of deleteEntity. A missing id
		// therefore reports not-existing even for a class that is not modifiable.
		Entityable sourceE=BaseDomain.get(clazz, idx);
		Asserts.assertTrue(
				sourceE != null, 
				Message.createUnExistedMessage(clazz));
		Asserts.assertTrue(
				DomainOperationHelper.isModifiable(clazz), 
				Message.createUnModifiableMessage(clazz));
		
		@SuppressWarnings("unchecked")
		Modifiable<Entityable> sourceModifyE=(Modifiable<Entityable>)sourceE;
		assert sourceModifyE != null;
		// canModify receives the incoming entity, so the stored entity judges the change against
		// its current state.
		boolean canModify=sourceModifyE.canModify(e);
		Asserts.assertTrue(
				canModify, e.getValidateMessage());
		
		// The returned list drives the rest. An empty list skips the update and the modification
		// record and gives a null message.
		List<FieldModifyDetail> fieldModifyDetailList=sourceModifyE.modifyTo(e);
		if (fieldModifyDetailList.size()>0) {
			((BaseDomain)sourceE).update();
			
			ObjectModifyInformation objectModifyInformation=ModifyUtils.createModifyObject(fieldModifyDetailList,sourceE,clazz);
			objectModifyInformation.save();
			// The message joins the new record's id with the field-change summary, e.g.
			// "修改记录(42)->" followed by the ModifyUtils text.
			return ServiceResult.createServiceResult(sourceE,
					"修改记录("+objectModifyInformation.getId()+")->"+ModifyUtils.getModifyInfor(fieldModifyDetailList));
		}else {
			return ServiceResult.createServiceResult(sourceE,null);
		}
	}
	
}
