/*
 * Declares no methods; a set instance only enables splash click handling.
 */
package com.dalsaria.ad.listener;

public interface AdListener{}
