/*
 * Integration tests that drive the theme content endpoints through MockMvc in a full application
 * context on an in-memory H2 database. Each test builds zips in memory, sends them by PUT or
 * PATCH, then checks status codes, proxy JSON, CSS bodies, ETags and redirect targets. The
 * database is shared by every test in the context, so each test that publishes uses theme ids no
 * other test publishes.
 */
package com.ralnoro.themecontent;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Names an in-memory H2 database, so stored themes live only while the test JVM runs.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:themecontent")
@AutoConfigureMockMvc
class WIPThemeContentControllerTest {

    /**
     * The theme id follows this base, then /content for items or nothing for the proxy.
     */
    private static final String THEMES = "/themeContent/themes/";

    @Autowired
    private MockMvc mvc;

    /** Builds a zip of name, content pairs. */
    private static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // Taken after the try block closed the stream, since closing writes the zip's central
        // directory; bytes taken earlier are an incomplete archive.
        return bytes.toByteArray();
    }

    /**
     * A full PUT; the result is returned so callers can chain checks or ignore it during setup.
     */
    private ResultActions publish(String themeId, String... entries) throws Exception {
        return mvc.perform(put(THEMES + themeId + "/content").contentType("application/zip").content(zip(entries)));
    }

    @Test
    void publishReplacesTheEarlierContent() throws Exception {
        publish("red", "1120000/sap/m/themes/red/a.css", "a", "1120000/sap/m/themes/red/b.css", "b")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.id").value("red"))
                .andExpect(jsonPath("$.contentItemUris", containsInAnyOrder(
                        "1120000/sap/m/themes/red/a.css", "1120000/sap/m/themes/red/b.css")));
        // contains demands exactly this one item, so a second PUT replaces the whole item set:
        // a.css and b.css are gone.
        publish("red", "1120000/sap/m/themes/red/c.css", "c")
                .andExpect(jsonPath("$.contentItemUris", contains("1120000/sap/m/themes/red/c.css")));
    }

    @Test
    void publishOfABrokenZipFailsAndKeepsNothing() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("1120000/sap/m/themes/rust/a.css"));
            out.write('a');
            // the zip breaks off after the second entry's header
            out.putNextEntry(new ZipEntry("1120000/sap/m/themes/rust/b.css"));
            // Sent inside the try, before close, so the body has the first entry whole but the
            // second only as a header with no central directory; the service must answer 500.
            mvc.perform(put(THEMES + "rust/content").contentType("application/zip").content(bytes.toByteArray()))
                    .andExpect(status().isInternalServerError());
        }
        // A 404 here shows a.css, though complete, was not kept: a failed publish stores nothing.
        mvc.perform(get(THEMES + "rust").accept("application/vnd.sas.content+json")).andExpect(status().isNotFound());
    }

    @Test
    void patchReplacesAndAddsItemsKeepingTheRest() throws Exception {
        publish("teal", "1120000/sap/m/themes/teal/library.css", ".m{color:navy}", "1120000/sap/m/themes/teal/kept.css", "k");
        // PATCH is the partial update: library.css is overwritten, extra.css added, and kept.css,
        // absent from this zip, stays.
        mvc.perform(patch(THEMES + "teal/content").contentType("application/zip").content(zip(
                "1120000/sap/m/themes/teal/library.css", ".m{color:teal}", "1120000/sap/m/themes/teal/extra.css", "x")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.contentItemUris", containsInAnyOrder("1120000/sap/m/themes/teal/library.css",
                        "1120000/sap/m/themes/teal/kept.css", "1120000/sap/m/themes/teal/extra.css")));
        mvc.perform(get(THEMES + "teal/content/1120000/sap/m/themes/teal/library.css"))
                .andExpect(content().string(".m{color:teal}"));
    }

    @Test
    void themeProxyListsItemsUnlessExcluded() throws Exception {
        publish("green", "1120000/sap/m/themes/green/library.css", "g");
        mvc.perform(get(THEMES + "green").accept("application/vnd.sas.content+json"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.id").value("green"))
                .andExpect(jsonPath("$.creationTimeStamp").exists())
                .andExpect(jsonPath("$.modifiedTimeStamp").exists())
                .andExpect(jsonPath("$.contentItemUris", contains("1120000/sap/m/themes/green/library.css")));
        // With excludeFields naming the list, the field is missing from the JSON altogether.
        mvc.perform(get(THEMES + "green").param("excludeFields", "contentItemUris").accept("application/vnd.sas.content+json"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.contentItemUris").doesNotExist());
        mvc.perform(get(THEMES + "unknown").accept("application/vnd.sas.content+json"))
                .andExpect(status().isNotFound());
    }

    @Test
    void deleteRemovesContentThenAnswersNotFound() throws Exception {
        publish("gray", "1120000/sap/m/themes/gray/library.css", "g");
        mvc.perform(delete(THEMES + "gray/content")).andExpect(status().isNoContent());
        mvc.perform(get(THEMES + "gray/content/1120000/sap/m/themes/gray/library.css")).andExpect(status().isNotFound());
        // A second delete answers 404 rather than 204, so delete reports whether content existed.
        mvc.perform(delete(THEMES + "gray/content")).andExpect(status().isNotFound());
    }

    @Test
    void cssIsServedWithAnETag() throws Exception {
        publish("blue", "1120000/sap/m/themes/blue/library.css", ".m{color:navy}");
        String url = THEMES + "blue/content/1120000/sap/m/themes/blue/library.css";
        // The ETag must exist and not be the quoted word null; its text is kept for the next
        // request.
        String etag = mvc.perform(get(url))
                .andExpect(status().isOk())
                .andExpect(content().contentTypeCompatibleWith("text/css"))
                .andExpect(content().string(".m{color:navy}"))
                .andExpect(header().string("ETag", not("\"null\"")))
                .andReturn().getResponse().getHeader("ETag");
        // The ETag with -gzip put before its closing quote still matches: "abc" sent back as
        // "abc-gzip" gets 304.
        mvc.perform(get(url).header("If-None-Match", etag.replaceFirst("\"$", "-gzip\"")))
                .andExpect(status().isNotModified());
        mvc.perform(get(THEMES + "blue/content/1120000/sap/m/themes/blue/missing.css"))
                .andExpect(status().isNotFound());
        // another theme with an item at the same path leaves this theme's item alone
        publish("navy", "1120000/sap/m/themes/blue/library.css", ".n{}");
        mvc.perform(get(url)).andExpect(content().string(".m{color:navy}"));
    }

    @Test
    void otherFilesRedirectToTheSharedResources() throws Exception {
        // A png under a themes folder is answered with 302 to a shared resources URL whose theme
        // folder is fixed, not the requested blue; the rest of the path is kept.
        mvc.perform(get(THEMES + "blue/content/1120000/sap/m/themes/blue/img/a.png"))
                .andExpect(status().isFound())
                .andExpect(header().string("Location", "/htmlcommons/1120000/resources/sap/m/themes/sas_corporate/img/a.png"));
        // A png outside any themes folder gets 404 instead of a redirect.
        mvc.perform(get(THEMES + "blue/content/1120000/sap/other/img/a.png")).andExpect(status().isNotFound());
    }

    @Test
    void imagesRedirectToTheThemeService() throws Exception {
        // Image requests after a theme id with /images go to another service; Location keeps only
        // that theme id and the file name, dropping blue and the folders of the request path.
        mvc.perform(get(THEMES + "sas_base/images/content/1120000/sap/m/themes/blue/img.png"))
                .andExpect(status().isFound())
                .andExpect(header().string("Location",
                        "http://localhost:8081/themes/resources/sap/m/themes/sas_base/images/img.png"));
    }
}
