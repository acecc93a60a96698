/*
 * Boots the Spring Boot signer service and wires its web configuration. The static main method
 * checks the operating system and whether another instance's process id is found. On Windows, a
 * found instance means Spring is not started at all, and only the UI is shown. On Unix and the
 * remaining branch, the old process is killed and a fresh context is started. Each branch creates
 * a DSCServiceUI, passing true when an earlier instance was detected. The bean methods supply CORS
 * mappings from CrossDomainProps, one DscService from each of the dsc7 and dsc packages, the
 * locale and message setup for localized error text, and a request filter over the /dsc endpoints.
 */
package in.gov.selteza.dsc7;

import in.gov.selteza.dsc7.factory.FactoryManager;
import in.gov.selteza.dsc7.filter.RequestFilter;
import in.gov.selteza.dsc7.service.DscService;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;
import in.gov.selteza.dsc7.ui.DSCServiceUI;
import in.gov.selteza.dsc7.util.FileOperation;
import in.gov.selteza.dsc7.util.OSValidator;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Besides this package, scanning covers in.gov.selteza.dsc.service.di. That is the package of the
 * ServiceManager injected into both controller classes, so removing it would leave that field
 * unresolved.
 */
@SpringBootApplication
@Configuration
@ComponentScan({ "in.gov.selteza.dsc7", "in.gov.selteza.dsc.service.di", "in.gov.selteza.dsc7.controller", "in.gov.selteza.dsc7.service",
		"in.gov.selteza.dsc7.service.impl" })
@EnableConfigurationProperties(CrossDomainProps.class)
public class DscSignerAppApplication  {

    // Supplies the mapped paths and the allowed origin list read by corsConfigurer, bound through
    // @EnableConfigurationProperties on the class.
    @Autowired
    CrossDomainProps crossDomainProps;
    @Autowired
    Environment env;
    // Besides being injected into the Spring-created bean, this field is assigned in main on the
    // static instance that main builds with new; the two are different objects.
    @Autowired
    private ConfigurableApplicationContext context;
    // Holds the UI created by whichever startup branch main takes.
    private static DSCServiceUI dscServiceUi = null;
    private static DscSignerAppApplication application;
    private static int windowsStartCount = 0;

    /**
     * Sets all cross domain access for respective URLs.
     * @return by default corsConfigurer method returns corsConfigurer object 
     * that consists of URLs. 
     */
    @Bean
    public WebMvcConfigurer corsConfigurer() {
        return new WebMvcConfigurer() {
            @Override
            public void addCorsMappings(CorsRegistry registry) {
                // Both mappings allow OPTIONS alongside GET and POST so browser preflight requests
                // from the listed origins succeed. They also allow any request header, which
                // covers the Accept-Language and version headers the 7.0 controller reads.
                registry.addMapping(crossDomainProps.getDsc()).allowedOrigins(crossDomainProps.getDomainList())
                        .allowedMethods(HttpMethod.GET.name(), HttpMethod.POST.name(), HttpMethod.OPTIONS.name()).allowedHeaders("*");
                registry.addMapping(crossDomainProps.getCheckIsLive()).allowedOrigins(crossDomainProps.getDomainList())
                    .allowedMethods(HttpMethod.GET.name(), HttpMethod.POST.name(), HttpMethod.OPTIONS.name()).allowedHeaders("*");
            }
        };
    }

    /**
     * @return getDscService method returns FactoryManager class object which
     * implements DscService class object.
     */
    @Bean
    @Primary
    public DscService getDscService() {
        return new FactoryManager();
    }

    // A separate bean of the in.gov.selteza.dsc.service.DscService type, backed by that package's
    // own FactoryManager. It is a different type from the dsc7 bean above, so each can be injected
    // on its own.
    @Bean
    public in.gov.selteza.dsc.service.DscService getDscService6() {
        return new in.gov.selteza.dsc.factory.FactoryManager();
    }

    /**
     * Starts the application depending on the operating system, handling an
     * already running instance of the service.
     */
    public static void main(String[] args) throws InterruptedException {
        application = new DscSignerAppApplication();
        // Windows path: a non-null process id means another instance is running, so Spring is not
        // started and the UI gets true; otherwise the service starts and the UI gets false.
        if (OSValidator.isWindows()) {
            windowsStartCount++;
            if (OSValidator.isWindows() && OSValidator.getWindowsProcessId() == null) {
                application.context = SpringApplication.run(DscSignerAppApplication.class, args);
                dscServiceUi = new DSCServiceUI(false);
            } else {
                dscServiceUi = new DSCServiceUI(true);

            }
        } else if (OSValidator.isUnix()) {
            // Unix path: unlike Windows, an existing instance is killed and this process always
            // starts the Spring context; the UI flag only records whether a kill happened.
            if (OSValidator.getUnixProcessId() == null) {
                application.context = SpringApplication.run(DscSignerAppApplication.class, args);
                dscServiceUi = new DSCServiceUI(false);
            } else {
                OSValidator.killUnixProcess(OSValidator.getUnixProcessId());
                application.context = SpringApplication.run(DscSignerAppApplication.class, args);
                dscServiceUi = new DSCServiceUI(true);
            }
            // Runs after startup on Unix and the remaining branch, but not on Windows, clearing
            // the used-token state that the controllers set after requests.
            FileOperation fileOperation = FileOperation.getInstance();
            fileOperation.removeUsedToken();
        } else {
            // This branch treats both a null and an empty process id as no running instance, then
            // mirrors the Unix kill-and-restart flow.
            if (OSValidator.getMacProcessId() == null || OSValidator.getMacProcessId().isEmpty()) {
                application.context = SpringApplication.run(DscSignerAppApplication.class, args);
                dscServiceUi = new DSCServiceUI(false);
            } else {
                OSValidator.killMacProcess(OSValidator.getMacProcessId());
                application.context = SpringApplication.run(DscSignerAppApplication.class, args);
                dscServiceUi = new DSCServiceUI(true);
            }
            FileOperation fileOperation = FileOperation.getInstance();
            fileOperation.removeUsedToken();
        }

    }

	@Bean
	public AcceptHeaderLocaleResolver localeResolver() {
		// Falls back to Locale.US when a request has no Accept-Language header. The 7.0 controller
		// builds its own Locale from that header instead of going through this resolver.
		AcceptHeaderLocaleResolver localeResolver = new AcceptHeaderLocaleResolver();
		localeResolver.setDefaultLocale(Locale.US);
		return localeResolver;
	}

	@Bean
	public ResourceBundleMessageSource messageSource() {
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		// Resolves bundles named error_codes under localization/error on the classpath, read as
		// UTF-8 so non-ASCII messages survive. This is the MessageSource injected into the 7.0
		// controller and passed on to its service calls.
		messageSource.setBasename("localization.error.error_codes");
		messageSource.setDefaultEncoding("UTF-8");
		return messageSource;
	}

    @Bean
    public FilterRegistrationBean filterRegistration() {
        FilterRegistrationBean registrationBean = new FilterRegistrationBean();
        registrationBean.setFilter(new RequestFilter());
        // The pattern matches every path under /dsc, so RequestFilter sees all signing and
        // certificate-list endpoints of both controllers but not /check/isLive.
        registrationBean.addUrlPatterns("/dsc/*");
        return registrationBean;
    }

}
