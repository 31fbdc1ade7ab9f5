/*
 * Sends explicit permission grants through the shared WebClientApi singleton, one authorizable,
 * one grantee and one capability list per call, wrapped in a single-element request list. The
 * generic overload turns a resource view model and a User or Group into TypedId values with
 * setAuthorizable and setGrantee, which pick the TypedIdType from the runtime class and throw
 * IllegalArgumentException for any other class. The TypedId overload skips that mapping and sends
 * the given ids as they are.
 */
package com.elverel.vizportal.test.helpers;

import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.AuthorizableGranteePermissionViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Capability;
import com.elverel.vizportal.test.webClientApi.viewmodels.Database;
import com.elverel.vizportal.test.webClientApi.viewmodels.Datasource;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Group;
import com.elverel.vizportal.test.webClientApi.viewmodels.Project;
import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectDatabaseTemplate;
import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectDatasourceTemplate;
import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectPublishedConnectionTemplate;
import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectWorbookTemplate;
import com.elverel.vizportal.test.webClientApi.viewmodels.PublishedConnection;
import com.elverel.vizportal.test.webClientApi.viewmodels.Resource;
import com.elverel.vizportal.test.webClientApi.viewmodels.TypedId;
import com.elverel.vizportal.test.webClientApi.viewmodels.TypedId.TypedIdType;
import com.elverel.vizportal.test.webClientApi.viewmodels.User;
import com.elverel.vizportal.test.webClientApi.viewmodels.View;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Workbook;

import java.util.ArrayList;
import java.util.List;

public class PermissionsAPIManager {

	/** This is the object to talk to the web client API */
	protected static WebClientApi s_webClientApi = WebClientApi.getSingletonInstance();

	/**
	 * setAuthorizable runs before setGrantee, so an unsupported resource throws before the grantee
	 * is looked at, and neither failure sends a request.
	 */
	public static <R extends Resource, V extends ViewModel> WebClientResponse<ErrorListViewModel> setExplicitPermissions(R resource, V grantee, List<Capability> capabilities){
		List<AuthorizableGranteePermissionViewModel> permissions = new ArrayList<AuthorizableGranteePermissionViewModel>();
		AuthorizableGranteePermissionViewModel permission = new AuthorizableGranteePermissionViewModel();
		permission.authorizable = setAuthorizable(resource);
		permission.grantee = setGrantee(grantee);
		// The caller's list is assigned by reference, so changing it before the send below changes
		// what is sent.
		permission.permissions = capabilities;
		permissions.add(permission);
		// The ErrorListViewModel in the response is not inspected here; callers decide whether
		// errors mean failure.
		return s_webClientApi.setExplicitPermissions(permissions);
	}
	
	/**
	 * No type checking happens on this path: whatever type and id the TypedIds hold go straight
	 * into the request.
	 */
	public static WebClientResponse<ErrorListViewModel> setExplicitPermissions(TypedId authorizable, TypedId grantee, List<Capability> capabilities){
		List<AuthorizableGranteePermissionViewModel> permissions = new ArrayList<AuthorizableGranteePermissionViewModel>();
		AuthorizableGranteePermissionViewModel permission = new AuthorizableGranteePermissionViewModel();
		permission.authorizable = authorizable;
		permission.grantee = grantee;
		permission.permissions = capabilities;
		permissions.add(permission);
		return s_webClientApi.setExplicitPermissions(permissions);
	}

	/**
	 * The instanceof chain stops at the first match, so for a class that matched two listed types
	 * the earlier branch would win. A null resource fails every test and reaches the else branch,
	 * where getClass throws NullPointerException instead of the IllegalArgumentException.
	 */
	protected static<R extends Resource> TypedId setAuthorizable(R resource){
		TypedId authorizable = new TypedId();
		if (resource instanceof Project){
			authorizable.type = TypedIdType.project;
		}
		else if (resource instanceof ProjectWorbookTemplate){
			authorizable.type = TypedIdType.projectWorkbookTemplate;
		}
		else if (resource instanceof ProjectDatasourceTemplate){
			authorizable.type = TypedIdType.projectDatasourceTemplate;
		}
		else if (resource instanceof ProjectPublishedConnectionTemplate){
			authorizable.type = TypedIdType.projectPublishedConnectionTemplate;
		}
		else if (resource instanceof ProjectDatabaseTemplate){
			authorizable.type = TypedIdType.projectDatabaseTemplate;
		}
		else if (resource instanceof Workbook){
			authorizable.type = TypedIdType.workbook;
		}
		else if (resource instanceof View){
			authorizable.type = TypedIdType.view;
		}
		else if (resource instanceof Datasource){
			authorizable.type = TypedIdType.datasource;
		}
		else if (resource instanceof PublishedConnection){
			authorizable.type = TypedIdType.publishedConnection;
		}
		else if (resource instanceof Database){
			authorizable.type = TypedIdType.database;
		}
		else{
			throw new IllegalArgumentException(String.format("Can't handle an argument of type '%s'.", resource.getClass().toString()));
		}
		// Every supported type takes its id from the same Resource id field, so only the type
		// differs between branches.
		authorizable.id = ((Resource)resource).id;
		return authorizable;
	}

	/**
	 * A null entity reaches the else branch and throws NullPointerException from getClass.
	 */
	protected static<V extends ViewModel> TypedId setGrantee(V entity){
		TypedId grantee = new TypedId();
		if (entity instanceof User){
			grantee.type = TypedIdType.user;
			grantee.id = ((User) entity).id;
		}
		else if (entity instanceof Group){
			grantee.type = TypedIdType.group;
			// Groups carry their identifier in groupId, not in an id field as users do, so the two
			// branches read different fields.
			grantee.id = ((Group) entity).groupId;
		}
		else{
			throw new IllegalArgumentException(String.format("Can't handle an argument of type '%s'.", entity.getClass().toString()));
		}
		return grantee;
	}

}
