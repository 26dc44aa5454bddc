/*
 * Sets up Spring MVC for the example app: one interceptor bean runs before the handlers,
 * controllers' view names resolve to FreeMarker templates on the class path, and the controller is
 * declared as a bean because nothing here scans for components. Since the class is a
 * @Configuration, the call to passportInterceptor() inside addInterceptors returns the singleton
 * bean, not a new object. So code that gets that bean injected and changes it, as the tests do,
 * changes the interceptor that requests really pass through.
 */
package com.brimeria.passport.example;

import com.brimeria.passport.sdk.spring.DashboardView;
import com.brimeria.passport.sdk.spring.PassportInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;

/**
 * A web app's Spring MVC set-up with the SDK: the interceptor checks every page of module "demo",
 * and FreeMarker pages render through DashboardView.
 */
@Configuration
@EnableWebMvc
public class ExampleConfig implements WebMvcConfigurer {

    @Bean
    public PassportInterceptor passportInterceptor() {
        PassportInterceptor interceptor = new PassportInterceptor();
        interceptor.setModuleCode("demo");
        return interceptor;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(passportInterceptor());
    }

    @Bean
    public FreeMarkerConfigurer freeMarkerConfigurer() {
        FreeMarkerConfigurer configurer = new FreeMarkerConfigurer();
        configurer.setTemplateLoaderPath("classpath:/templates/");
        return configurer;
    }

    @Override
    public void configureViewResolvers(ViewResolverRegistry registry) {
        // A view name such as customers resolves to the template
        // classpath:/templates/customers.ftl.
        registry.freeMarker().suffix(".ftl").viewClass(DashboardView.class);
    }

    @Bean
    public ExampleController exampleController() {
        return new ExampleController();
    }
}
