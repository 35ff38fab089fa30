package com.solvoto.devel.communication.site;

import com.solvoto.devel.model.user.UserProfileSimpleField;
import java.util.List;

/**
 * The body of the site profile field update. Gson writes the fields under their own names.
 */
public class UserSiteProfileFieldListChangeRequestModel {
	private List<UserProfileSimpleField> fields;

	public void setFields(List<UserProfileSimpleField> fields) {
		this.fields = fields;
	}
}
