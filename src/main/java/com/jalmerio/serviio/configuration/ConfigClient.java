/*
 * Talks to a Serviio server's REST configuration API over HTTP with OkHttp: it fetches JSON
 * resources, sends updates, actions and licence text, and caches what it loads. connect must
 * succeed first. It checks that the service is started and the server version is acceptable,
 * stores the status and application resources, and marks the client connected. The version checks,
 * getRemoteAccessMode and reloadResources all depend on that state through getApplicationResource.
 * GET, PUT and POST requests are tagged with their method name so cancelRequests can abort them by
 * tag. Loaded resources and processed refdata are kept in two maps keyed by type, and each load
 * replaces the entry for its type.
 */
package com.jalmerio.serviio.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalmerio.JsonParser;
import com.jalmerio.SharedPrefKeys;
import com.jalmerio.serviio.ApiException;
import com.jalmerio.serviio.FailedToParseResponseException;
import com.jalmerio.serviio.NetworkException;
import com.jalmerio.serviio.Server;
import com.jalmerio.serviio.ServerException;
import com.jalmerio.serviio.ServerFeatures;
import com.jalmerio.serviio.ServiceNotStartedException;
import com.jalmerio.serviio.UnsupportedServerVersionException;
import com.jalmerio.serviio.configuration.model.Action;
import com.jalmerio.serviio.configuration.model.ApplicationResource;
import com.jalmerio.serviio.configuration.model.FileSystemResponse;
import com.jalmerio.serviio.configuration.model.RefdataHelper;
import com.jalmerio.serviio.configuration.model.RefdataResource;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.Resource;
import com.jalmerio.serviio.configuration.model.ResourceType;
import com.jalmerio.serviio.configuration.model.ServerResult;
import com.jalmerio.serviio.configuration.model.ServiceStatusResource;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;

public class ConfigClient
{
   /**
    * Sent as the Accept header on every request built here, and used as the media type of JSON
    * request bodies.
    */
   private static final String JSON = "application/json; charset=UTF-8";
   /**
    * Media type of the licence upload body, the only request not sent as JSON.
    */
   private static final String PLAIN_TEXT = "text/plain; charset=UTF-8";
   
   private static final MediaType JSON_MEDIA_TYPE = MediaType.parse(JSON);
   private static final MediaType PLAIN_TEXT_MEDIA_TYPE = MediaType.parse(PLAIN_TEXT);
   
   public static final int DEFAULT_PORT = 23423;
   
   private final String TAG = "ConfigClient";
   private final boolean DEBUG = false;
   private final Context mContext;
   private final OkHttpClient mHttpClient;
   private final String mAddress;
   
   private Server mServer;
   /**
    * Cached resources keyed by type; written by connect, loadResource and updateApplication, and
    * read by getResource and getApplicationResource.
    */
   private HashMap<ResourceType, Resource> mResourceMap;
   /**
    * Holds RefdataHelper's processed map for each refdata type rather than the raw
    * RefdataResource; only loadResource(RefdataType) writes it.
    */
   private HashMap<RefdataType, DualLinkedHashBidiMap<String, String>> mRefdataMap;
   
   /**
    * Set only by a successful connect and never cleared in this class; getApplicationResource
    * requires it.
    */
   private boolean mConnected = false;
   
   public ConfigClient(Context context, Server server)
   {
      mResourceMap = new HashMap<ResourceType, Resource>();
      mRefdataMap = new HashMap<RefdataType, DualLinkedHashBidiMap<String, String>>();
      
      mServer = server;
      mContext = context;
      mHttpClient = new OkHttpClient();
      // Only the connect timeout is set here; other timeouts keep OkHttp's defaults.
      mHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
      mAddress = (new StringBuilder()).append("http://").append(mServer.address).append(":").append(mServer.port).toString();
   }
   
   /**
    * Runs the request synchronously and returns the response with its body text whatever the HTTP
    * status; unlike fetchResource it throws no ServerException, so callers have to inspect the
    * ServerResult. Only IOException is turned into NetworkException.
    */
   private ServerResult executeRequest(Request request) throws FailedToParseResponseException, NetworkException
   {
      try
      {
         Response response = mHttpClient.newCall(request).execute();
         String responseText = response.body().string();
         
         return new ServerResult(response, responseText);
      }
      catch(IOException ex)
      {
         Log.e(TAG, "[executeRequest] " + request, ex);
         throw new NetworkException(ex);
      }
   }
   
   /**
    * Cancels requests created by <code>ConfigClient</code> with a <code>GET</code>, <code>POST</code> or <code>PUT</code> tag.
    */
   public void cancelRequests()
   {
      // These tags match the ones set in the builders: GET by both fetchResource overloads, POST
      // by performAction, and PUT by updateResource and uploadLicenceFile.
      mHttpClient.cancel("GET");
      mHttpClient.cancel("POST");
      mHttpClient.cancel("PUT");
   }
   
   /**
    * Connects to Serviio, checks for compatibility and retrieves endpoints description.
    * 
    * @return application resource containing resources description and supported features
    * @throws ServerException 
    * @throws ServiceNotStartedException 
    * @throws NetworkException 
    * @throws FailedToParseResponseException 
    * @throws UnsupportedServerVersionException 
    */
   public ApplicationResource connect() throws FailedToParseResponseException, NetworkException, ServiceNotStartedException, ServerException, UnsupportedServerVersionException
   {
      // The status is checked before the application resource is fetched, so a stopped service
      // fails with ServiceNotStartedException even when the version would also be unsupported.
      ServiceStatusResource serviceStatus = fetchResource(ServiceStatusResource.class);
      
      if(!serviceStatus.serviceStarted)
         throw new ServiceNotStartedException();
   
      ApplicationResource application = fetchResource(ApplicationResource.class);
      if(!application.isServerCompatible("0.6.0"))
         throw new UnsupportedServerVersionException(application.getVersion());
      if(application.isServerNewerThanVersion("2.1"))
      {
         // A newer server is accepted only if it matches the highest version stored in the preferences
         SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
         String maxKnownVersion = sharedPrefs.getString(SharedPrefKeys.MAXIMUM_KNOWN_SERVER_VERSION, "2.1");
         // Example: a server reporting "2.2" with no stored value is compared against "2.1",
         // fails, and throws with the flag true; with "2.2" stored it connects, while a "2.3"
         // server is still rejected.
         if(!application.getVersion().equals(maxKnownVersion))
            throw new UnsupportedServerVersionException(application.getVersion(), true);
      }
      
      // State is stored only after every check passes, so a failed connect leaves the cache and
      // mConnected unchanged.
      mResourceMap.put(ResourceType.SERVICE_STATUS, serviceStatus);
      mResourceMap.put(ResourceType.APPLICATION, application);
      mConnected = true;
      
      return application;
   }
   
   public FileSystemResponse fetchFolderList() throws FailedToParseResponseException, NetworkException, ServerException
   {
      // A null directory means fetchFolderList adds no querystring.
      return fetchFolderList(null);
   }
   
   /**
    * Retrieves specified backend resource from Serviio.
    * 
    * @param resourceClass resource class
    * @return the retrieved resource
    * @throws ServerException 
    * @throws FailedToParseResponseException 
    * @throws NetworkException 
    */
   public <T extends Resource> T fetchResource(Class<T> resourceClass) throws FailedToParseResponseException, NetworkException, ServerException
   {
      // Fetches without caching; loadResource is the caching variant. The class is mapped to its
      // ResourceType, whose path forms the URL.
      return fetchResource(ResourceType.getResourceType(resourceClass), resourceClass, null);
   }
   
   public ApplicationResource getApplicationResource()
   {
      ApplicationResource application = getResource(ApplicationResource.class);
      // Either condition throws: updateApplication can store an application before connect, but
      // mConnected stays false until connect succeeds.
      if(!mConnected || application == null)
         throw new NotConnectedException();
      
      return application;
   }
   
   public ServerFeatures.RemoteAccessMode getRemoteAccessMode()
   {
      // Order matters: the 1.0 to 2.0 range with the micro version ignored is tested before the
      // open-ended 2.0 check, so a version accepted by the range yields ACCESS_GROUPS even if the
      // second test would also pass. Each check goes through getApplicationResource and throws
      // NotConnectedException before connect.
      if(isServerCompatible("1.0", "2.0", true))
         return ServerFeatures.RemoteAccessMode.ACCESS_GROUPS;
      else if(isServerCompatible("2.0", true))
         return ServerFeatures.RemoteAccessMode.USERS;
      else
         return ServerFeatures.RemoteAccessMode.NONE;
   }
   
   public Resource getResource(ResourceType resourceType)
   {
      // Returns null for a type not yet stored by connect, loadResource or updateApplication.
      return mResourceMap.get(resourceType);
   }
   
   public Server getServer()
   {
      return mServer;
   }
   
   public boolean isConnected()
   {
      return mConnected;
   }
   
   /**
    * Checks if the server version is compatible with the client.
    * 
    * @param version base version
    * @return true if compatible, false otherwise
    */
   public boolean isServerCompatible(String version)
   {
      // Throws NotConnectedException when called before connect, as do the other
      // isServerCompatible overloads.
      return getApplicationResource().isServerCompatible(version);
   }
   
   /**
    * Retrieves and saves specified backend resource from Serviio overwriting previous state.
    * 
    * @param resourceClass resource class
    * @return the retrieved resource
    * @throws ServerException 
    * @throws FailedToParseResponseException 
    * @throws NetworkException 
    */
   public <T extends Resource> T loadResource(Class<T> resourceClass) throws FailedToParseResponseException, NetworkException, ServerException
   {
      ResourceType type = ResourceType.getResourceType(resourceClass);
      Resource resource = fetchResource(type, resourceClass, null);
      // Replaces any cached value of this type, so later getResource calls see the server state
      // from this fetch.
      mResourceMap.put(type, resource);
      
      // The cast is unchecked, but the value came from fetchResource parsed as resourceClass.
      return (T) resource;
   }
   
   public ServerResult performAction(Action action) throws FailedToParseResponseException, NetworkException
   {
      // The action serializes itself here, whereas updateResource goes through JsonParser.
      String actionJson = action.toJson();

      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url((new StringBuilder()).append(mAddress).append("/rest/action").toString());

      requestBuilder.header("Accept", JSON);
      requestBuilder.method("POST", RequestBody.create(JSON_MEDIA_TYPE, actionJson));
      requestBuilder.tag("POST");
      
      Request request = requestBuilder.build();
      return executeRequest(request);
   }
   
   
   /**
    * Retrieves and saves writable resources from Serviio overwriting previous state.
    * 
    * @return true if everything was loaded successfully
    * @throws ServerException 
    * @throws FailedToParseResponseException 
    * @throws NetworkException 
    */
   public boolean reloadResources() throws FailedToParseResponseException, NetworkException, ServerException
   {
      // Both lists come from the cached application resource, so this throws NotConnectedException
      // before connect. Plain resources are reloaded before refdata.
      for(ResourceType resourceType : Resource.getAllMutableResources(getApplicationResource()))
      {
         try
         {
            loadResource(resourceType.getResponseClass());
         }
         catch(ApiException ex)
         {
            Log.e(TAG, "[reloadResources]", ex);
            // Rethrowing stops at the first failure: types already reloaded keep their new values,
            // the rest keep their old ones, and if the failure is in this loop no refdata is
            // reloaded.
            throw ex;
         }
      }
      
      for(RefdataType refdataType : Resource.getAllMutableRefdata(getApplicationResource()))
      {
         try
         {
            loadResource(refdataType);
         }
         catch(ApiException ex)
         {
            Log.e(TAG, "[reloadResources]", ex);
            throw ex;
         }
      }
      
      // Every failure throws, so reaching here means all types loaded; false is never returned.
      return true;
   }
   
   public void shutdown()
   {
      // Only aborts tagged in-flight calls; the cached maps and the connected flag are kept.
      cancelRequests();
   }
   
   public void updateApplication(ApplicationResource application)
   {
      if(application == null)
         throw new IllegalArgumentException("application cannot be null");
      
      // Replaces the cached application without touching mConnected, so this alone does not make
      // the client usable.
      mResourceMap.put(ResourceType.APPLICATION, application);
   }
   
   public ServerResult updateResource(Resource resource) throws FailedToParseResponseException, NetworkException
   {
      ResourceType resourceType = resource.getResourceType();
      
      Request.Builder requestBuilder = new Request.Builder();
      // Each resource is sent to the path of its own type; the HTTP status is not checked and the
      // cached copy in mResourceMap is not updated here.
      requestBuilder.url((new StringBuilder()).append(mAddress).append("/rest/").append(resourceType.getResourcePath()).toString());

      requestBuilder.header("Accept", JSON);
      requestBuilder.method("PUT", RequestBody.create(JSON_MEDIA_TYPE, JsonParser.generateJson(resource)));
      requestBuilder.tag("PUT");
      
      Request request = requestBuilder.build();
      return executeRequest(request);
   }
   
   public ServerResult uploadLicenceFile(String fileContent) throws FailedToParseResponseException, NetworkException
   {
      Request.Builder requestBuilder = new Request.Builder();
      // The licence text is sent as a plain-text body to the LICENSE_UPLOAD path, while the
      // response is still requested as JSON.
      requestBuilder.url((new StringBuilder()).append(mAddress).append("/rest/").append(ResourceType.LICENSE_UPLOAD.getResourcePath()).toString());

      requestBuilder.header("Accept", JSON);
      requestBuilder.method("PUT", RequestBody.create(PLAIN_TEXT_MEDIA_TYPE, fileContent));
      requestBuilder.tag("PUT");
      
      Request request = requestBuilder.build();
      return executeRequest(request);
   }
   
   private <T extends Resource> T fetchResource(ResourceType resourceType, Class<T> resourceClass, String querystring) throws FailedToParseResponseException, NetworkException, ServerException
   {
      StringBuilder url = new StringBuilder(mAddress);
      url.append("/rest/");
      url.append(resourceType.getResourcePath());
      // The querystring is appended verbatim, so callers must supply the leading "?" and encode
      // values, as fetchFolderList does.
      if(querystring != null)
      {
         url.append(querystring);
      }
      
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(url.toString());

      requestBuilder.header("Accept", JSON);
      requestBuilder.method("GET", null);
      requestBuilder.tag("GET");
      
      Request request = requestBuilder.build();

      try
      {
         Response response = mHttpClient.newCall(request).execute();
         // The body is read before the status check so that a failing response's text can go into
         // ServerException.
         String responseText = response.body().string();
         
         if(!response.isSuccessful())
         {
            throw new ServerException(response, responseText);
         }
         
         T resource = JsonParser.parseJson(responseText, resourceClass);
         // Each parsed resource gets postProcess before it is returned, so callers and the cache
         // only see post-processed objects; the refdata fetch below has no such step.
         resource.postProcess();

         return resource;
      }
      catch(IOException ex)
      {
         Log.e(TAG, "[fetchResource] " + request, ex);
         throw new NetworkException(ex);
      }
   }
   
   public FileSystemResponse fetchFolderList(String directory) throws FailedToParseResponseException, NetworkException, ServerException
   {
      String querystring = null;
      // Null, empty or whitespace-only directories send no parameter; otherwise the untrimmed
      // value is encoded. Example: C:\Media Files becomes ?directory=C%3A%5CMedia+Files, because
      // URLEncoder turns the space into '+'.
      if((directory != null) && (!directory.trim().equals("")))
      {
         try
         {
            querystring = "?directory=" + URLEncoder.encode(directory, "UTF-8");
         }
         catch(UnsupportedEncodingException ex)
         {
            // UTF-8 support is required on every Java platform, so this only wraps a checked
            // exception that does not occur in practice.
            throw new RuntimeException(ex);
         }
      }
      
      return fetchResource(ResourceType.LIST_FOLDERS, FileSystemResponse.class, querystring);
   }
   
   public <T extends Resource> T getResource(Class<T> clazz)
   {
      ResourceType resourceType = ResourceType.getResourceType(clazz);
      
      // Unchecked cast of whatever is cached under the class's type; null if nothing has been
      // stored yet.
      return (T) mResourceMap.get(resourceType);
   }
   
   public boolean isServerCompatible(String lowestVersion, String highestVersion)
   {
      return getApplicationResource().isServerCompatible(lowestVersion, highestVersion);
   }

   public boolean isServerCompatible(String lowestVersion, String highestVersion, boolean ignoreMicro)
   {
      return getApplicationResource().isServerCompatible(lowestVersion, highestVersion, ignoreMicro);
   }
   
   public DualLinkedHashBidiMap<String, String> getResource(RefdataType refdataType)
   {
      // Returns the processed bidirectional map, not the fetched RefdataResource; null until
      // loadResource(RefdataType) has run for this type.
      return mRefdataMap.get(refdataType);
   }
   
   public boolean isServerCompatible(String version, boolean ignoreMicro)
   {
      return getApplicationResource().isServerCompatible(version, ignoreMicro);
   }
   
   public RefdataResource loadResource(RefdataType refdataType) throws FailedToParseResponseException, NetworkException, ServerException
   {
      // The caller gets the raw resource while the cache keeps RefdataHelper's processed map; a
      // later load of the same type replaces it.
      RefdataResource result = fetchResource(refdataType);
      mRefdataMap.put(refdataType, RefdataHelper.processRefdataResource(result));
      
      return result;
   }
   
   public void cancelRequests(String method)
   {
      // The method name is the tag, so "GET" cancels every pending fetch.
      mHttpClient.cancel(method);
   }
   
   private RefdataResource fetchResource(RefdataType refdataType) throws FailedToParseResponseException, NetworkException, ServerException
   {
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url((new StringBuilder()).append(mAddress).append("/rest/").append(refdataType.getResourcePath()).toString());

      requestBuilder.header("Accept", JSON);
      requestBuilder.method("GET", null);
      requestBuilder.tag("GET");
      
      Request request = requestBuilder.build();

      try
      {
         Response response = mHttpClient.newCall(request).execute();
         String responseText = response.body().string();
         
         if(!response.isSuccessful())
         {
            throw new ServerException(response, responseText);
         }

         RefdataResource resource = JsonParser.parseJson(responseText, RefdataResource.class);
         // Unlike resource fetches there is no postProcess call; instead the parsed object is
         // tagged with the type it was requested for.
         resource.setRefdataType(refdataType);

         return resource;
         
      }
      catch(IOException ex)
      {
         Log.e(TAG, "[fetchResource] " + request, ex);
         throw new NetworkException(ex);
      }
   }
   
   /**
    * Unchecked, so callers of getApplicationResource and the version checks need not declare it.
    */
   public static class NotConnectedException extends IllegalStateException
   {
      
   }
}
