/*
 * Starts the Spring Boot application with Feign client scanning on, so the interfaces marked as
 * Feign clients become injectable beans.
 */
package br.com.zalleto.sfinge;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

@SpringBootApplication
@EnableFeignClients
public class SfingeApplication {

    public static void main(String[] args) {
        SpringApplication.run(SfingeApplication.class, args);
    }

}
