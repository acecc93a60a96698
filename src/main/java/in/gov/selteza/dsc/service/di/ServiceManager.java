/*
 * Collects two different DscService beans, one from the dsc7 package and one from the dsc package,
 * each by setter injection. It returns them unchanged through service() and service6() so callers
 * choose which implementation to call.
 */
package in.gov.selteza.dsc.service.di;

import in.gov.selteza.dsc7.service.DscService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServiceManager {

	private DscService dscService;
 
	private in.gov.selteza.dsc.service.DscService dscService6;

	@Autowired
	public void setDscService(final DscService dscService) {

		this.dscService = dscService;
	}

	@Autowired
	public void setDscService6(in.gov.selteza.dsc.service.DscService dscService6) {

		this.dscService6 = dscService6;
	}

	public DscService service() {

		return dscService;
	}

	public in.gov.selteza.dsc.service.DscService service6() {

		return dscService6;
	}

}
