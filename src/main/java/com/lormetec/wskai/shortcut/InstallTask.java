package com.lormetec.wskai.shortcut;

/**
 * One step of installing the assistant package, handed between AssistantManager's steps.
 */
public class InstallTask {
}
