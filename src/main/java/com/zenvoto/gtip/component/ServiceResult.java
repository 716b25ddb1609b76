/*
 * A pair of a result and a data value with no setters, created only through the static factories;
 * the null-result factory leaves result null and keeps the data.
 */
package com.zenvoto.gtip.component;

/**
 * 服务调用结果
 *
 * @param <R> 结果
 * @param <D> 数据
 */
public class ServiceResult<R, D> {

	private R result;
	private D data;

	private ServiceResult(R result, D data) {
		this.result = result;
		this.data = data;
	}

	public static <R, D> ServiceResult<R, D> createServiceResult(R result, D data) {
		return new ServiceResult<R, D>(result, data);
	}

	public static <R, D> ServiceResult<R, D> createServiceResultWithNullResult(D data) {
		return new ServiceResult<R, D>(null, data);
	}

	public R getResult() {
		return result;
	}

	public D getData() {
		return data;
	}
}
