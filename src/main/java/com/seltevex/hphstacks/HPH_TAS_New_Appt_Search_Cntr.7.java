package com.seltevex.hphstacks;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

public class HPH_TAS_New_Appt_Search_Cntr extends HPH_FragmentActivity implements HPH_WebserviceInterface {
	private String job_type_selected;
	private String container_id;
	private String container_mode;
	private String full_empty_indr;
	private String booking_no;
	private String coreor_number;
	private String container_size;
	private String container_type;
	private String voy_company_code;
	private String voy_vessel_code;
	private String voy_voyage_code;
	private String tractor_company_code;
	private String eido_pin;
	private String owner;

	private String job_type_search_selected;

	// Copies the stored read-containers values into this activity's container fields.
	private void getReadContainersArray() {
		// If any lookup throws, the fields assigned before it keep their new values and the ones
		// after it keep their old values, so the fields can end up mixed between two records.
		try {
			job_type_selected = HPH_Appconfig.appointment_read_containers
					.getString("job_type");
			container_id = HPH_Appconfig.appointment_read_containers
					.getString("container_id");
			container_mode = HPH_Appconfig.appointment_read_containers
					.getString("container_mode");
			full_empty_indr = HPH_Appconfig.appointment_read_containers
					.getString("full_empty_indr");
			booking_no = HPH_Appconfig.appointment_read_containers
					.getString("booking_no");
			coreor_number = HPH_Appconfig.appointment_read_containers
					.getString("coreor_number");

			container_size = HPH_Appconfig.appointment_read_containers
					.getString("container_size");
			container_type = HPH_Appconfig.appointment_read_containers
					.getString("container_type");
			voy_company_code = HPH_Appconfig.appointment_read_containers
					.getString("voy_company_code");
			voy_vessel_code = HPH_Appconfig.appointment_read_containers
					.getString("voy_vessel_code");
			voy_voyage_code = HPH_Appconfig.appointment_read_containers
					.getString("voy_voyage_code");
			tractor_company_code = HPH_Appconfig.appointment_read_containers
					.getString("tractor_company_code");
			eido_pin = HPH_Appconfig.appointment_read_containers
					.getString("eido_pin");

			// The stored key is container_owner, not owner; renaming either side breaks this
			// lookup.
			owner = HPH_Appconfig.appointment_read_containers
					.getString("container_owner");

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	// Copies the stored appointment search values into this activity's container fields;
	// the job type comes from the current search selection.
	private void getWebServiceContainersInfo() {
		try {
			// This is set before any lookup, so the job type changes even when appointment_search
			// fails on its first key.
			job_type_selected = job_type_search_selected;
			container_id = HPH_Appconfig.appointment_search
					.getString("container_id");
			container_mode = HPH_Appconfig.appointment_search
					.getString("container_mode");
			full_empty_indr = HPH_Appconfig.appointment_search
					.getString("full_empty_indr");
			booking_no = HPH_Appconfig.appointment_search
					.getString("booking_no");
			coreor_number = HPH_Appconfig.appointment_search
					.getString("coreor_number");

			container_size = HPH_Appconfig.appointment_search
					.getString("container_size");
			container_type = HPH_Appconfig.appointment_search
					.getString("container_type");
			voy_company_code = HPH_Appconfig.appointment_search
					.getString("voy_company_code");
			voy_vessel_code = HPH_Appconfig.appointment_search
					.getString("voy_vessel_code");
			voy_voyage_code = HPH_Appconfig.appointment_search
					.getString("voy_voyage_code");
			tractor_company_code = HPH_Appconfig.appointment_search
					.getString("tractor_company_code");
			eido_pin = HPH_Appconfig.appointment_search.getString("eido_pin");

			// This uses the same container_owner key as the read-containers copy, so both sources
			// must use that name.
			owner = HPH_Appconfig.appointment_search
					.getString("container_owner");

		} catch (Exception err) {
			// The failure is only printed, so callers cannot tell a full copy from a partial one.
			err.printStackTrace();
		}
	}
}
