/*
 * Layer node holding a ProfileGraphic as its user object, which getProfile reads back with a cast
 * matching the constructor's argument type.
 */
package org.elrito.ui;

import org.elrito.graphic.data.ProfileGraphic;

public class ProfileNode extends LayerNode {

	public ProfileNode(ProfileGraphic profile, int idLayer,boolean selected) {
		super(profile, idLayer,selected);
	}

	public ProfileGraphic getProfile(){
		return (ProfileGraphic)this.getUserObject();
	}
	
	
}
