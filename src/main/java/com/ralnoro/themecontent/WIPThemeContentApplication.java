package com.ralnoro.themecontent;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

// Scans com.ralnoro so that the service registry client is found beside this service
@SpringBootApplication(scanBasePackages = "com.ralnoro")
public class WIPThemeContentApplication {

    public static void main(String[] args) {
        SpringApplication.run(WIPThemeContentApplication.class, args);
    }
}
