/*
 * Fills the JsonCodec registry with one prototype per structure id, and serves as the concrete
 * ServiceMessage that the request handlers cast replies to.
 */
package app.remote.codec;

import app.form.Form;
import app.form.FormElement;
import app.report.Report;
import app.report.ReportElement;

import com.norbetix.xmw.clientStruct.CategoryList;
import com.norbetix.xmw.clientStruct.DeviceRegistration;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.DotFormsAndReports;
import com.norbetix.xmw.clientStruct.ExtraDataRequest;
import com.norbetix.xmw.clientStruct.LoginRequest;
import com.norbetix.xmw.clientStruct.LoginResponse;
import com.norbetix.xmw.clientStruct.MasterDataResponse;
import com.norbetix.xmw.clientStruct.NotifyMessage;
import com.norbetix.xmw.clientStruct.ProductList;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.clientStruct.SubmitResponse;
import com.norbetix.xmw.clientStruct.SubmitStatus;
import com.norbetix.xmw.clientStruct.VersionInfo;

public class StructBootstrap extends ServiceMessage{

	/**
	 * Must run before any reply is decoded, since decode returns an unregistered structure as its
	 * raw envelope; calling it again replaces each prototype with a fresh instance.
	 */
	public static void registerAll(){
		// Id 0 matches ServiceCall's fixed type id, which ServiceMessage.fromJson depends on; each
		// id here is the JSON_STRUCTURE_ID value on the wire, so changing one breaks data encoded
		// with the old number.
		JsonCodec.register(0, new ServiceCall());
		JsonCodec.register(1, new LoginRequest());
		JsonCodec.register(2, new LoginResponse());
		JsonCodec.register(3, new MasterDataResponse());
		JsonCodec.register(4, new DrateTorPost());
		JsonCodec.register(5, new ReportPostResponse());
		JsonCodec.register(6, new SubmitResponse());
		JsonCodec.register(7, new SubmitStatus());
		JsonCodec.register(8, new DotFormsAndReports());
		JsonCodec.register(9, new SearchRequest());
		JsonCodec.register(10, new ExtraDataRequest());
		
		JsonCodec.register(102, new Form());
		JsonCodec.register(103, new FormElement());
		JsonCodec.register(105, new Report());
		JsonCodec.register(106, new ReportElement());
		JsonCodec.register(200,new VersionInfo());
		
		JsonCodec.register(300, new DeviceRegistration());
		JsonCodec.register(301, new NotifyMessage());
		JsonCodec.register(302, new CategoryList());
		JsonCodec.register(303, new ProductList());
		
	}
}
