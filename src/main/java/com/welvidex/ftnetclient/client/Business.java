/*
 * Holds one descriptor and one field accessor table in static fields for each of the eleven
 * message kinds whose OrBuilder interfaces sit beside it. The static initializer runs once when
 * the class is loaded. It hands descriptor data and an assigner to dq.a, then reads entries 0 to
 * 10 of getDescriptor().g() in a fixed order and pairs each with the property names its accessor
 * table uses. The name lists follow the interfaces' getters without the get prefix. For example,
 * the client login list is Name, Mac, NeedStrategy, DruggistId, DrugstoreId and DeviceType.
 */
package com.welvidex.ftnetclient.client;

public final class Business {
	/**
	 * Set only inside the assigner's callback, never at declaration; getDescriptor() returns it,
	 * so it stays null until that callback has run.
	 */
	static com.a.a.dq descriptor;
	/**
	 * Each accessor table is assigned once in the static block below; unlike the descriptors,
	 * these fields are not final.
	 */
	static com.a.a.ev internal_static_business_content_fieldAccessorTable;
	static com.a.a.ev internal_static_client_login_content_fieldAccessorTable;
	static com.a.a.ev internal_static_doctor_login_content_fieldAccessorTable;
	static com.a.a.ev internal_static_druggist_login_content_fieldAccessorTable;
	static com.a.a.ev internal_static_login_response_content_fieldAccessorTable;
	static com.a.a.ev internal_static_match_failure_content_fieldAccessorTable;
	static com.a.a.ev internal_static_match_success_content_fieldAccessorTable;
	static com.a.a.ev internal_static_match_wait_content_fieldAccessorTable;
	static com.a.a.ev internal_static_mobile_login_content_fieldAccessorTable;
	static com.a.a.ev internal_static_monitor_info_content_fieldAccessorTable;
	static com.a.a.ev internal_static_proxy_heartbeat_content_fieldAccessorTable;
	/**
	 * Each descriptor is one entry of getDescriptor().g(), and the index decides which message it
	 * is, not the field name. The indices follow the static block: client login 0, mobile 1,
	 * druggist 2, doctor 3, login response 4, match wait 5, match success 6, match failure 7,
	 * business 8, monitor info 9, proxy heartbeat 10. These fields are declared in alphabetical
	 * order instead.
	 */
	static final com.a.a.df internal_static_business_content_descriptor;
	static final com.a.a.df internal_static_client_login_content_descriptor;
	static final com.a.a.df internal_static_doctor_login_content_descriptor;
	static final com.a.a.df internal_static_druggist_login_content_descriptor;
	static final com.a.a.df internal_static_login_response_content_descriptor;
	static final com.a.a.df internal_static_match_failure_content_descriptor;
	static final com.a.a.df internal_static_match_success_content_descriptor;
	static final com.a.a.df internal_static_match_wait_content_descriptor;
	static final com.a.a.df internal_static_mobile_login_content_descriptor;
	static final com.a.a.df internal_static_monitor_info_content_descriptor;
	static final com.a.a.df internal_static_proxy_heartbeat_content_descriptor;

	static {
		String[] descriptorData = new String[] {
				"","","",
		};
		// The callback stores the file descriptor it receives in the static field and returns null
		// rather than an eb.
		com.a.a.dr assigner = new com.a.a.dr() {
			@Override
			public com.a.a.eb assignDescriptors(com.a.a.dq fileDescriptor) {
				descriptor = fileDescriptor;
				return null;
			}
		};
		// Must come before any getDescriptor() call. The lookups below read the descriptor field,
		// so if assignDescriptors has not run by then, the first .g() throws NullPointerException
		// and class initialization fails with ExceptionInInitializerError.
		com.a.a.dq.a(descriptorData, new com.a.a.dq[0], assigner);
		internal_static_client_login_content_descriptor = (com.a.a.df) getDescriptor()
				.g().get(0);
		internal_static_client_login_content_fieldAccessorTable = new com.a.a.ev(
				internal_static_client_login_content_descriptor, new String[] {
						"Name","Mac","NeedStrategy","DruggistId","DrugstoreId","DeviceType",
				});
		internal_static_mobile_login_content_descriptor = (com.a.a.df) getDescriptor()
				.g().get(1);
		internal_static_mobile_login_content_fieldAccessorTable = new com.a.a.ev(
				internal_static_mobile_login_content_descriptor, new String[] {
						"NeedStratey","PhoneNum","DeviceId","SpecifiyId","JsonValue",
				});
		internal_static_druggist_login_content_descriptor = (com.a.a.df) getDescriptor()
				.g().get(2);
		internal_static_druggist_login_content_fieldAccessorTable = new com.a.a.ev(
				internal_static_druggist_login_content_descriptor, new String[] {
						"Name","CompanyName","DruggistType","DruggistId",
				});
		internal_static_doctor_login_content_descriptor = (com.a.a.df) getDescriptor()
				.g().get(3);
		internal_static_doctor_login_content_fieldAccessorTable = new com.a.a.ev(
				internal_static_doctor_login_content_descriptor, new String[] {
						"Name","CompanyName","DoctorType","","JsonValue",
				});
		internal_static_login_response_content_descriptor = (com.a.a.df) getDescriptor()
				.g().get(4);
		internal_static_login_response_content_fieldAccessorTable = new com.a.a.ev(
				internal_static_login_response_content_descriptor, new String[] {
						"RtValue",
				});
		internal_static_match_wait_content_descriptor = (com.a.a.df) getDescriptor()
				.g().get(5);
		internal_static_match_wait_content_fieldAccessorTable = new com.a.a.ev(
				internal_static_match_wait_content_descriptor, new String[] {
						"WaitCount",
				});
		internal_static_match_success_content_descriptor = (com.a.a.df) getDescriptor()
				.g().get(6);
		internal_static_match_success_content_fieldAccessorTable = new com.a.a.ev(
				internal_static_match_success_content_descriptor, new String[] {
						"BusinessId","ProxyServerIp","ProxyServerPort","JsonValue","DruggistAccount","UserType","DrugstoreId",
				});
		internal_static_match_failure_content_descriptor = (com.a.a.df) getDescriptor()
				.g().get(7);
		internal_static_match_failure_content_fieldAccessorTable = new com.a.a.ev(
				internal_static_match_failure_content_descriptor, new String[] {
						"MatchError",
				});
		internal_static_business_content_descriptor = (com.a.a.df) getDescriptor()
				.g().get(8);
		internal_static_business_content_fieldAccessorTable = new com.a.a.ev(
				internal_static_business_content_descriptor, new String[] {
						"BusinessId","JsonValue","IntValue","StringValue",
				});
		internal_static_monitor_info_content_descriptor = (com.a.a.df) getDescriptor()
				.g().get(9);
		internal_static_monitor_info_content_fieldAccessorTable = new com.a.a.ev(
				internal_static_monitor_info_content_descriptor, new String[] {
						"Infos",
				});
		internal_static_proxy_heartbeat_content_descriptor = (com.a.a.df) getDescriptor()
				.g().get(10);
		internal_static_proxy_heartbeat_content_fieldAccessorTable = new com.a.a.ev(
				internal_static_proxy_heartbeat_content_descriptor, new String[] {
						"ThreadCount","UdpPort","BusinessCount",
				});
	}

	/**
	 * Private and empty so that code outside this class cannot create an instance; the class only
	 * holds static state.
	 */
	private Business() {
	}

	/**
	 * Any caller outside this class first triggers class initialization, so it sees whatever the
	 * assigner stored during the static block.
	 */
	public static com.a.a.dq getDescriptor() {
		return descriptor;
	}

	public static void registerAllExtensions(com.a.a.eb eb) {
	}

}
