package com.ralnoro.themecontent;

import com.ralnoro.commons.rest.exceptions.http.NotFoundException;
import com.ralnoro.commons.rest.exceptions.http.ServerErrorException;
import com.ralnoro.svcs.registry.client.RegisteredService;
import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;
import com.ralnoro.themecontent.model.WIPModelToRepFactory;
import com.ralnoro.themecontent.model.WIPThemeContentEntity;
import com.ralnoro.themecontent.model.WIPThemeContentRepository;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class WIPThemeContentController {

    @Autowired
    private WIPThemeContentService themeContentService;
    
    @Autowired
    private WIPThemeContentRepository themeContentRepository;

    @Autowired
    private WIPModelToRepFactory modelToRepFactory;

    @Autowired
    private ServiceRegistryInterface serviceRegistry;
    
    private static Logger logger = LogManager.getLogger(WIPThemeContentController.class);

    /**
     * excludeFields is matched by substring, so any value containing "contentItemUris" skips the
     * path lookup.
     */
    @RequestMapping(value = "/themeContent/themes/{themeId}", produces = { "application/vnd.sas.content+json" },  method = RequestMethod.GET)
    public @ResponseBody ResponseEntity<WIPThemeContentRep> getThemeProxy(@PathVariable String themeId,
        @RequestParam(value="excludeFields", required=false) String excludeFields) {
        WIPThemeContentEntity themeProxy = themeContentRepository.findDistinctFirstByThemeId(themeId);
        if (themeProxy != null) {
            WIPThemeContentRep rep = modelToRepFactory.toRep(themeProxy);
            if (excludeFields == null || !excludeFields.contains("contentItemUris")) {
            	rep.setContentItemUris(themeContentRepository.getAllPathsByThemeId(themeId));
            }
            return new ResponseEntity<WIPThemeContentRep>(rep, HttpStatus.OK);
        } 
        throw new NotFoundException("Theme proxy not found.");
    }
    
    @RequestMapping(value = "/themeContent/themes/{themeId}/content", consumes = { "application/zip" }, method = RequestMethod.PUT)
    public ResponseEntity<WIPThemeContentRep> publishThemeContent(@PathVariable("themeId") String themeId,
    		@RequestHeader(value = "If-Match", required = false) String ifMatchString, @RequestBody byte[] themeContentBytes) {
        // PUT passes partialUpdate=false, replacing all stored content. A null rep means the zip
        // read or a save failed, or no proxy existed after publishing.
        WIPThemeContentRep rep = themeContentService.publishThemeContent(themeId, themeContentBytes, false, ifMatchString);
        if (rep == null) {
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return new ResponseEntity<WIPThemeContentRep>(rep, HttpStatus.OK);
    }
    

    @RequestMapping(value = "/themeContent/themes/{themeId}/content", consumes = { "application/zip" }, method = RequestMethod.PATCH)
    public ResponseEntity<WIPThemeContentRep> patchThemeContent(@PathVariable("themeId") String themeId,
    		@RequestHeader(value = "If-Match", required = false) String ifMatchString, @RequestBody byte[] themeContentBytes) {
        // PATCH passes partialUpdate=true: entries are written over existing content, which is
        // kept on failure.
        WIPThemeContentRep rep = themeContentService.publishThemeContent(themeId, themeContentBytes, true, ifMatchString);
        if (rep == null) {
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return new ResponseEntity<WIPThemeContentRep>(rep, HttpStatus.OK);
    }
    
    
    @RequestMapping(value = "/themeContent/themes/{themeId}/content", method = RequestMethod.DELETE)
    public ResponseEntity<Void> deleteThemeContent(@PathVariable String themeId) {
    	
        try {
        	// The service reports the outcome as a string. Anything other than NOT_FOUND or ERROR
        	// is treated as success.
        	String status = themeContentService.deleteThemeContent(themeId);        
        	if (status.equals(WIPThemeContentService.NOT_FOUND)) {
	            return new ResponseEntity<Void>(HttpStatus.NOT_FOUND);
	        } else if (status.equals(WIPThemeContentService.ERROR)) {
	        	throw new ServerErrorException();
	        } else {
	        	return new ResponseEntity<Void>(HttpStatus.NO_CONTENT);
	        }
      } catch (AccessDeniedException ade) {
    	  // Rethrown with a fixed message, keeping the original as cause.
    	  throw new AccessDeniedException("Access denied.", ade);
      }
    }
    
    /**
     * Redirect request for Image icons to the theme they actually belong to
     */
    @RequestMapping(value = "/themeContent/themes/sas_base/images/content/**", method = RequestMethod.GET )
    public void redirectImageRequest(HttpServletRequest request, HttpServletResponse response ) {
        // Theme id is the segment before "/svg_icons". For
        // ".../images/content/v/t1/svg_icons/a.svg" that gives "t1".
        String path = request.getRequestURL().toString();
          
        String[] parts = path.split("/svg_icons");
        String themeId = parts[0].substring(parts[0].lastIndexOf("/") + 1);
        
        // A dot means no "/svg_icons" was found and the last segment is the file name. For
        // ".../content/t1/icon.png" the folder "t1" is used.
        if (themeId.contains(".")) {
        	//this is an image request not from a classic theme's SVG file
        	parts = path.split("/");
        	themeId = parts[parts.length - 2]; 
        }
                
        // Handled in-process by serveContent; any redirect status is set there.
        this.serveContent(themeId, request, response); //redirect to theme with icons
        
    }
    /**
     * 
     * @param themeId identifies the subdirectory pointing to a specific theme or library
     * 
     * @param response HttpServletResponse response object to which stream will be written
     */
    @RequestMapping(value = "/themeContent/themes/{themeId}/content/**", method = { RequestMethod.GET, RequestMethod.HEAD } )
    public void serveContent(@PathVariable String themeId, HttpServletRequest request, HttpServletResponse response ) {
    	
        WIPThemeContentService.ThemeContentHolder contentObj = null;
        // Full request URL including scheme and host. The redirect branches cut it back to a path
        // before use.
        String path = request.getRequestURL().toString();
        
        // Both sanitizers run before any branch, so checks and rewrites see the cleaned path.
        path = Util.sanitizeXSSExploits(path);
		path = Util.sanitizeForCRLF(path);
		
        // If this request is about anything other than the css, that can be redirected immediately.
        if (path.endsWith(".css") == false && Util.validatePathTraversal(path) && Util.validateThemeId(themeId)) {
        	String staticPath = path;
        	// Example with themeId "t1": ".../themes/sas_base/images/content/v/t1/img.png" becomes
        	// ".../themes/t1/content/v/t1/img.png", then
        	// ".../themes/t1/content/v/sas_base/images/img.png".
        	if (staticPath.contains("sas_base/images")) {        		
        		//replace occurrences of sas_base/images with the theme id,
        		//keeping sas_base/images for svg_icons
        		staticPath = staticPath.replace("sas_base/images",themeId);
        		staticPath = staticPath.replace(themeId+"/svg_icons", "sas_base/images/svg_icons");
        		
        		//put sas_base/images back at every second occurrence of the theme id
  				StringBuffer sb = new StringBuffer();
	            Pattern p = Pattern.compile(Pattern.quote(themeId));
	            Matcher m = p.matcher(staticPath);
	            int count = 0;
	            while (m.find()) {
	            	
	            	// True for the 2nd, 4th, ... match. Skipped matches are copied unchanged by
	            	// the next appendReplacement or appendTail.
	            	if (count++ % 2 != 0) {
	            		m.appendReplacement(sb, "sas_base/images");
	            	}
	            }
	            m.appendTail(sb);
        		
        		staticPath = sb.toString();
        	} 
        	// if this contains a themes path (/themes/), non-base theme ids
        	// are replaced with the base theme id
            String baseThemeId = "sas_corporate";
            int thIdx = staticPath.lastIndexOf("/themes/");
            
            // Start of the segment after "<themeId>/content/". For ".../t1/content/1120/x.js",
            // lastIndexOf finds the slash ending "content/", so the version is "1120".
            int startOfVersionNumber = staticPath.lastIndexOf("/",staticPath.indexOf(themeId+"/content/")+(themeId+"/content/").length())+1;
            int endOfVersionNumber = staticPath.indexOf("/",startOfVersionNumber);
            // No slash after the version: it runs to the end of the path.
            if (endOfVersionNumber == -1) {
            	endOfVersionNumber = staticPath.length();
            }
        	String version = staticPath.substring(startOfVersionNumber,endOfVersionNumber);
        	
        	
        	if (thIdx != -1) {
        		// verify that the ID shouldn't come from base
				ArrayList<String> baseThemeIds = new ArrayList<String>(Arrays.asList("sas_base","sap_base","base","sap_bluecrystal"));
        		// Base theme ids keep their segments. Any other id becomes sas_corporate, e.g.
        		// "/themes/t1/content/" to "/themes/sas_corporate/content/".
        		if (baseThemeIds.indexOf(themeId) == -1) {
        			// only whole path segments, not the theme id inside a file or folder name
        			staticPath = staticPath.replaceAll("(?<=/)" + Pattern.quote(themeId) + "(?=/)", baseThemeId);
        		}
        	}
        		
        	// MD5 hex of the request URI. Here it is only compared against If-None-Match in its
        	// quoted "-gzip" form, and no ETag header is set.
        	String responseETag = getETagHeaderValue(request.getRequestURI());
    		String previousTag = request.getHeader("If-None-Match");
    		if(previousTag!= null && previousTag.equals("\"" + responseETag + "-gzip\"")) {
    			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
    		}
            // Looked up with the raw version segment, so only a key built by getMajorMinorVersion
            // matches. Null for any other version.
            List<String> paths = themeContentService.getFrameworkLibraryPaths(version);
            
            if (paths != null) {
	            for (String staticLibraryPath : paths) {
	     			// The first library path contained in the request wins, in the order built
	     			// from the library list file.
	     			if (staticPath.contains(staticLibraryPath)) {
	     				// For theme images, replace the request with the theme service request.
	     				
	     				if (staticPath.contains("sas_base/images")) {
	     					
	     					// Drops scheme and host, then maps the sas_corporate content root plus
	     					// version onto the Theme Service resources path.
	     					staticPath = staticPath.substring(staticPath.indexOf("/themeContent/themes/"+baseThemeId+"/content/"));
	     					
	     					staticPath = staticPath.replace("/themeContent/themes/"+baseThemeId+"/content/"+version,this.getThemeServiceURL()+"/resources");
	     				} else {
	     					
	     					// redirect to the htmlcommons resources path, dropping "content/"
	     					String[] urlParts = staticPath.split(Pattern.quote(staticLibraryPath));
	     					staticPath = urlParts[0].replaceFirst(baseThemeId, "htmlcommons") + 
	     						"resources/" + staticLibraryPath + urlParts[1];
	     					staticPath = staticPath.substring(staticPath.indexOf("/htmlcommons")).replace("content/", "");
	     				}
	     				response.setStatus(HttpServletResponse.SC_FOUND);
	     				// Location is built from rewritten parts, so both sanitizers run again
	     				// before it is set.
	     				staticPath=Util.sanitizeXSSExploits(staticPath);
	     	    		staticPath=Util.sanitizeForCRLF(staticPath);
	     				response.setHeader("Location", staticPath);
	     				return;
	     			}
	     		} 
            }
            // no listed framework library holds the file
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } else {
	        try {
	        	// Get the URI less the part leading up to the context root.
	        	path = path.substring(path.indexOf("/themeContent/themes/")+"/themeContent/themes/".length());
	        	// Removes <themeId>/
	        	path = path.substring(path.indexOf("/")+1);
	        	// Removes 'content/' because the contents of the database entity don't have that.
	        	path = path.replace("content/", "");
	        	contentObj = themeContentService.getPublishedContent(themeId, path);
	        	
	        	if (contentObj == null) {
	        		// Thrown only to reach the catch below, which answers 404.
	        		throw new NotFoundException();
	        	}
		
		    	// Base-36 timestamp, or null when none is known.
		    	String responseETag = getETagHeaderValueWithTimestamp(themeId, path, contentObj.getTimestamp());
	    		
	    		String previousTag = request.getHeader("If-None-Match");
	    		// Only a quoted "<etag>-gzip" value matches; the plain quoted ETag sent below does
	    		// not.
	    		if(previousTag!= null && previousTag.equals("\"" + responseETag + "-gzip\"")) {
	    			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
	    		}
	    		
	    		if (responseETag != null) {
	    			response.setHeader("ETag", "\"" + responseETag + "\"");
	    		}
	    		response.setHeader("Cache-Control", "must-revalidate");
	    		if (response.getStatus() == HttpServletResponse.SC_NOT_MODIFIED) {
	    			return; // not modified: no body
	    		}
	    		// Every stored item is sent with a CSS content type, whatever its path.
	    		response.setContentType("text/css; charset=UTF-8");
	    		response.setCharacterEncoding("UTF-8");
	    		response.setContentLength(contentObj.getContent().length);
	    		
	    		// output the css
	    		ServletOutputStream out;       
	    		out = response.getOutputStream();
	    		out.write(contentObj.getContent(), 0, contentObj.getContent().length);
	    		out.flush();
	    		out.close();
			} catch (Exception ex) {
	        	// If we can't get the file, kick it back to the client with not found
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
        }
    }
    
    
    /**
     * Returns the Theme Service URL.<br/> It retrieves the URL from the ServiceRegistry and if it is correctly formatted does the string conversions here.
     * 
     * @return String containing Theme Service url.
     */
    private String getThemeServiceURL() {
        RegisteredService service = serviceRegistry.getServiceByInterface("HTMLThemeService REST");
        String url = service.getUrl();
        // Formatting
        if (url.endsWith("/rest/")) {
            url = url.replace("/rest/", "");
        }       
        return url;
    }
    
	/**
	 * 
	 * @param uri the requested URI
	 * @return String the etag value consisting of md5 hashed hex characters representing the requested path
	 */
	protected String getETagHeaderValue(String uri) {		
		StringBuilder sb = new StringBuilder();
		// Appends 32 lowercase hex characters.
		DigestUtils.appendMd5DigestAsHex(uri.getBytes(), sb);        
		return sb.toString();
	}
	
	/**
	 * 
	 * @param themeId the theme the content item belongs to
	 * @param path the path of the content item
	 * @param timestamp When this entity was last modified.
	 * @return the timestamp in base 36, or null if no timestamp is available
	 */
	protected String getETagHeaderValueWithTimestamp( String themeId, String path, long timestamp ) {
		
		long ts = timestamp;
		// -1 is the holder's "no timestamp" marker, and the database is consulted only then.
		if(ts == -1 && themeContentRepository.exists(themeId, path)) {
			// Fall back to the timestamp of the stored entity.
	        Date dbTimestamp = themeContentRepository.findByPath(themeId, path).getModifiedTimeStamp();
	        if (dbTimestamp != null) {
	        	ts = dbTimestamp.getTime();
	        }
		}
		
		// Zero or negative means no ETag. For example 1295 ms gives "zz".
		if (ts > 0) {
			return Long.toString(ts, Character.MAX_RADIX);
		} 
		logger.debug("Missing timestamp; no etag is available.");
		return null;
	}
}
