/*
 * Stores theme content unpacked from zip uploads in a repository and serves single items back with
 * their modification timestamps. At startup, init reads a library list resource into a map from a
 * version key to library paths, which the controller checks when redirecting non-CSS requests.
 * Publishing either replaces all of a theme's items by deleting them first or adds to them, then
 * builds a representation from the theme's first stored entity. Deletion reports its outcome
 * through the NOT_FOUND, OK and ERROR strings rather than by throwing.
 */
package com.ralnoro.themecontent;

import com.ralnoro.commons.rest.exceptions.http.NotFoundException;
import com.ralnoro.themecontent.model.WIPModelToRepFactory;
import com.ralnoro.themecontent.model.WIPThemeContentEntity;
import com.ralnoro.themecontent.model.WIPThemeContentRepository;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.ServletContext;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WIPThemeContentService implements WIPThemeContentServiceInterface {

    private static Logger logger = LogManager.getLogger(WIPThemeContentService.class);
 
    public static final String NOT_FOUND = "NOT_FOUND";
    public static final String OK = "OK";
    public static final String ERROR = "ERROR";
    /**
     * Filled by init through addFrameworkLibraries; keys come from getMajorMinorVersion and values
     * are library paths ending in "/themes".
     */
    private Map<String, List<String>> frameworkLibraryPaths = new HashMap<String, List<String>>();

    @Autowired
    private WIPThemeContentRepository themeContentRepository;

    @Autowired
    private WIPModelToRepFactory modelToRepFactory;
    
    @Autowired
    private ServletContext context;
    

    @PostConstruct
    private void init() {
    	
    	try (BufferedReader reader = new BufferedReader( 
    				new InputStreamReader(context.getResourceAsStream("themeContent/libraryList.txt")))) {
    		Map<String,List<String>> frameworkLibraries = new HashMap<String,List<String>>();
    		String pathLine = reader.readLine();
    		while (pathLine != null) {

    			// Part 1 of each line is the version, and parts 2 onward are joined with dots; for
    			// example "a/12345.6/ui/lib" gives version "12345.6", name "ui.lib" and key
    			// "12000".
    			String[] pathParts = pathLine.split("/");

    			String version = pathParts[1];
    			StringBuffer libraryName = new StringBuffer();
    			for (int i = 2; i < pathParts.length; i++) {
    				libraryName.append(pathParts[i] + ((i+1 == pathParts.length) ? "" : "."));
    			} 	
    			pathLine = reader.readLine();

    			frameworkLibraries
    			.computeIfAbsent(getMajorMinorVersion(version), majorMinorVersion -> new ArrayList<>())
    			.add(libraryName.toString()); 	

    		}

    		// Runs only after the whole file has been read, so each version key gets its complete
    		// list in one put.
    		addFrameworkLibraries(frameworkLibraries);

    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    	}

    }


    /**
     * Cuts at the first dot, then replaces the last three characters with "000": "12345.6" becomes
     * "12345", then "12000". Fewer than three characters before the dot throws
     * StringIndexOutOfBoundsException.
     */
    private String getMajorMinorVersion(String version) {

    	if (version.contains(".")) 
    		version = version.substring(0, version.indexOf("."));
    	version = version.substring(0, version.length() - 3) + "000";
    	
        return version;
    }



    @Override
    public WIPThemeContentRep getThemeProxy(String themeId) {
    	WIPThemeContentEntity themeProxy = themeContentRepository.findDistinctFirstByThemeId(themeId);
        if (themeProxy != null) {
            return modelToRepFactory.toRep(themeProxy);
        } 
        // Throws instead of returning null, unlike getPublishedContent.
        throw new NotFoundException("Theme proxy not found.");
    }

    @Override
    public ThemeContentHolder getPublishedContent(String themeId, String path) {
    	ThemeContentHolder result = null;

        // get from the db
        WIPThemeContentEntity entity = themeContentRepository.findByPath(themeId, path);
        if (entity != null) {
        	// A timestamp of -1 marks a missing modification time; the controller's ETag code then
        	// re-reads the entity from the repository.
        	long timestamp = -1;
        	if (entity.getModifiedTimeStamp() != null) {
        		timestamp = entity.getModifiedTimeStamp().getTime();
        	}
            result = new ThemeContentHolder(entity.getContent(), timestamp);
        }

        // Null when the theme has no item at that path.
        return result;
    }
    
    
    @Override
    public WIPThemeContentRep publishThemeContent(String themeId, byte[] themeContentBytes, boolean partialUpdate, String ifMatchString) {


    		if (!partialUpdate) {
		        // "PUT" means replace all existing contents, therefore must delete the persisted content first.
    			deleteThemeContent(themeId);
		       
		        // deleteThemeContent returns ERROR instead of throwing, so this second check
		        // deletes again only if paths are still listed.
		        List<String> paths = themeContentRepository.getAllPathsByThemeId(themeId);
		        if(!paths.isEmpty() ) {
		        	logger.info("Deleting existing content from persistence for theme "+themeId);
		        	themeContentRepository.deleteByThemeId(themeId);
		        }       
    		}

    		logger.info("Persisting theme content for theme "+themeId);
	        
	        // Write the new content
	        try (ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(themeContentBytes))) {
		        ZipEntry entry;
		        WIPThemeContentEntity contentItem;
		        // Each entry becomes one entity, with the entry name as its path and the bytes
		        // read up to the end of that entry.
		        while ((entry = zipStream.getNextEntry()) != null) {
		            contentItem = new WIPThemeContentEntity();
		            contentItem.setThemeId(themeId);
		            contentItem.setPath(entry.getName());
		            contentItem.setContent(IOUtils.toByteArray(zipStream));
		            themeContentRepository.save(contentItem);
		            zipStream.closeEntry();
		        }
		        zipStream.close();
	        } catch (Exception e) {
	        	// A broken zip or a failed save fails the publish; a replaced theme keeps none of it.
	        	logger.error("Publishing content for theme "+themeId+" failed.", e);
	        	// A partial update keeps any items saved before the failure; a full replace
	        	// removes them all.
	        	if (!partialUpdate) {
	        		themeContentRepository.deleteByThemeId(themeId);
	        	}
	        	return null;
	        }
	        
	        // Create and return the proxy
	        WIPThemeContentRep rep = null;
	        // An empty zip stores nothing in a full replace, so no proxy is found and null is
	        // returned, which the controller answers with 500.
	        WIPThemeContentEntity themeProxy = themeContentRepository.findDistinctFirstByThemeId(themeId);
	        if (themeProxy != null) {
	        	rep = modelToRepFactory.toRep(themeProxy);
	        	rep.setContentItemUris(themeContentRepository.getAllPathsByThemeId(themeId));
	        } else {
	        	logger.warn("Theme proxy object null after theme publish.");
	        }
	        
	        return rep;
    }
    
    @Override
    public String deleteThemeContent(String themeId) {
        try {
        	// NOT_FOUND is decided by the existence of at least one entity for the theme.
        	WIPThemeContentEntity themeContentEntity = themeContentRepository.findDistinctFirstByThemeId(themeId);
        	if (themeContentEntity == null) {
        		return NOT_FOUND;
        	}
        	logger.info("Deleting theme "+themeId+" from persistence.");
        	themeContentRepository.deleteByThemeId(themeId);
        	return OK;
        } catch (Exception e) {
        	logger.error("An error occurred while deleting content for theme "+themeId);
        	return ERROR;
        }
    }


	/**
	 * @param frameworkLibraries the frameworkLibraries to add
	 */
	public  void addFrameworkLibraries(Map<String, List<String>> frameworkLibraries) {
		
		// A version key already in the map has its list replaced, not merged.
		for (String version : frameworkLibraries.keySet()) {
			List<String> paths = new ArrayList<String>();
			for (String libraryName : frameworkLibraries.get(version)) {
				// Every dot becomes a slash, so "ui.lib" becomes "ui/lib/themes".
				paths.add(libraryName.replaceAll("\\.","/") + "/themes");
			}

			this.frameworkLibraryPaths.put(version, paths);
		}
	}

	public  List<String> getFrameworkLibraryPaths(String version) {
		// Null for an unknown version key; the controller then sends 404.
		return frameworkLibraryPaths.get(version);
	}


    /**
     * Holds one item's bytes and its modification time in milliseconds, or -1 when that time is
     * unknown.
     */
    public class ThemeContentHolder {
    	
    	private byte[] content;
    	private long timestamp = -1;
    	
    	
    	public ThemeContentHolder(byte[] content, long timestamp) {
    		this.content = content;
    		this.timestamp = timestamp;
    	}

		/**
		 * @return the content
		 */
		public byte[] getContent() {
			return content;
		}

		/**
		 * @return the timestamp
		 */
		public long getTimestamp() {
			return timestamp;
		}	
    }
	
}
