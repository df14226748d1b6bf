/*
 * Host that lets one IOnResultable register to receive forwarded activity results.
 */
package com.alrolix.supervise.gty;

/**
 * 可登记结果接收者的宿主
 */
public interface IOnResultHolder {
	void registerResultable(IOnResultable r);
}
