package com.galtenor.kxqp.model;

/**
 * What the server says about the assistant package that migrates app data; AssistantManager
 * holds it once known.
 */
public class AssistantInfoBean {
}
