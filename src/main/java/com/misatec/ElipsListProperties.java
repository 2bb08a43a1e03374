/*
 * Holds plain int flags rather than booleans. The list tests show that a nonzero editingStyle,
 * accessoryType or canReorder shows the matching control, and that isEditable 0 hides the reorder
 * controls.
 */
package com.misatec;

/**
 * Editing and accessory settings of one row, filled by the engine in listGetProperties.
 */
public class ElipsListProperties {
	public int editingStyle;
	public int editingAccessoryType;
	public int accessoryType;
	public int canReorder;
	public int isEditable;
	public int shouldIndentWhileEditing;

	public int getEditingStyle() {
		return editingStyle;
	}

	public int getEditingAccessoryType() {
		return editingAccessoryType;
	}

	public int getAccessoryType() {
		return accessoryType;
	}

	public int getCanReorder() {
		return canReorder;
	}

	public int getIsEditable() {
		return isEditable;
	}

	public int getShouldIndentWhileEditing() {
		return shouldIndentWhileEditing;
	}
}
