package com.zenvoto.gtip.component.support.service;

import com.zenvoto.gtip.component.adapter.Adapter;

import java.io.Serializable;

import org.springframework.stereotype.Component;

/**
 * 服务基类
 *
 */
@Component
public class BaseService implements Adapter, Serializable {
}
