/*
 * Loads and saves scan settings as JSON through Jackson: readFromFile parses a file into a Config,
 * and writeToFile serializes the three public lists back out.
 */
package cn.galtebex.gaiasec.engine;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Unknown JSON keys are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Config {

    /**
     * Lists start empty, so a key absent from the JSON leaves an empty list instead of null.
     */
    public List<String> classPaths = new ArrayList<>();
    public List<String> appClassPaths = new ArrayList<>();
    public List<String> packages = new ArrayList<>();

    public static Config readFromFile(String filename) throws IOException {
        File file = new File(filename);
        if (!file.exists()) {
            // A missing file raises an unchecked exception rather than an IOException.
            throw new RuntimeException("Configuration file does not exist");
        }

        ObjectMapper objectMapper = new ObjectMapper();
        InputStream inputStream = Files.newInputStream(file.toPath());
        return objectMapper.readValue(inputStream, Config.class);
    }

    public void writeToFile(String filename) throws IOException {
        File file = new File(filename);
        ObjectMapper objectMapper = new ObjectMapper();
        // Pretty-prints the JSON with line breaks and indentation.
        objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        objectMapper.writeValue(file, this);
    }
}
