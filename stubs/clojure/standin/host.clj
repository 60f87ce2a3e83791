(ns standin.host
  "Stands in for the service framework host that runs the pe-infra-assistant service definition
  (galvotor.pe-infra-assistant.service/pe-infra-assistant, a standin.Lifecycle). It reads an EDN
  config and passes {:host {...}} as the first context, holding the host functions the service
  uses: get-in-config, add-ring-handler (the JDK HttpServer serving ring-style maps), interspaced
  (a ScheduledExecutorService), register-status (served at GET /status/v1/services/{name}?level=),
  get-metrics-registry, wrap-token-access (X-Authentication token -> :subject, else 401) and
  is-permitted?. Users, tokens and permissions come from the PE services stand-in's data file.
  It calls init and start, and stop on shutdown."
  (:require [clojure.data.json :as json]
            [clojure.edn :as edn]
            [clojure.string :as str]
            [clojure.tools.logging :as log]
            [standin.pe :as pe])
  (:import (com.codahale.metrics MetricRegistry)
           (com.sun.net.httpserver HttpExchange HttpHandler HttpServer)
           (java.io InputStream)
           (java.net InetSocketAddress)
           (java.nio.charset StandardCharsets)
           (java.util.concurrent ExecutorService Executors ScheduledExecutorService TimeUnit)
           (standin Lifecycle)))

(def service 'galvotor.pe-infra-assistant.service/pe-infra-assistant)

(defn- json-response [status body]
  {:status status
   :headers {"Content-Type" "application/json; charset=utf-8"}
   :body (json/write-str body)})

(defn- ring-request [^HttpExchange ex]
  (let [uri (.getRequestURI ex)]
    {:request-method (keyword (str/lower-case (.getRequestMethod ex)))
     :uri (.getPath uri)
     :query-string (.getRawQuery uri)
     :headers (into {} (for [[k vs] (.getRequestHeaders ex)] [(str/lower-case k) (str/join "," vs)]))
     :body (.getRequestBody ex)}))

(defn- respond [^HttpExchange ex {:keys [status headers body]}]
  (let [^bytes bytes (cond (nil? body) (byte-array 0)
                           (instance? InputStream body) (.readAllBytes ^InputStream body)
                           :else (.getBytes (str body) StandardCharsets/UTF_8))]
    (doseq [[k v] headers] (.add (.getResponseHeaders ex) (name k) (str v)))
    (.sendResponseHeaders ex (int (or status 200)) (if (pos? (alength bytes)) (alength bytes) -1))
    (when (pos? (alength bytes)) (.write (.getResponseBody ex) bytes))))

(defn- http-handler [handler]
  (reify HttpHandler
    (handle [_ ex]
      (try
        (respond ex (or (handler (ring-request ex)) (json-response 404 {:kind "not-found" :msg "Not found"})))
        (catch Throwable e
          (log/error e "Request failed:" (.getRequestMethod ex) (.getRequestURI ex))
          (try (respond ex (json-response 500 {:kind "server-error" :msg (str e)})) (catch Throwable _)))
        (finally (.close ex))))))

(defn- status-handler [statuses]
  (fn [{:keys [uri query-string]}]
    (let [svc (second (re-matches #"/status/v1/services/([^/]+)" uri))
          level (or (second (re-find #"(?:^|&)level=([^&]*)" (str query-string))) "info")
          status-fn (get @statuses svc)]
      (cond
        (nil? status-fn) (json-response 404 {:kind "service-not-found" :msg (str "No status for service " svc)})
        (not (#{"critical" "info" "debug"} level))
        (json-response 400 {:kind "invalid-level" :msg "level must be one of critical, info, debug"})
        :else (let [{:keys [state status]} (status-fn (keyword level))]
                (json-response (if (= :running state) 200 503)
                               {:service_name svc :detail_level level :state state :status status}))))))

(defn- interspaced
  "Runs f now and then again n ms after each run ends, like the framework's scheduler."
  [^ScheduledExecutorService executor n f & [job]]
  (.scheduleWithFixedDelay executor
                           #(try (f) (catch Throwable e (log/error e "Scheduled job failed:" job)))
                           0 (long n) TimeUnit/MILLISECONDS))

(defn- user-by [k v]
  (when v (first (filter #(= v (get % k)) (pe/users)))))

(defn- wrap-token-access [handler]
  (fn [request]
    (if-let [user (user-by :token (get-in request [:headers "x-authentication"]))]
      (handler (assoc request :subject (dissoc user :token :permissions)))
      (json-response 401 {:kind "user-unauthenticated"
                          :msg "Authentication is required: a valid token in X-Authentication"}))))

(defn- grants?
  "A granted permission type:action:instance covers the wanted one part by part, * covering any."
  [granted wanted]
  (let [g (str/split granted #":") w (str/split wanted #":")]
    (and (= (count g) (count w)) (every? true? (map #(or (= "*" %1) (= %1 %2)) g w)))))

(defn- is-permitted? [subject permission]
  (boolean (some #(grants? % permission) (:permissions (user-by :id (:id subject))))))

(defn start
  "Runs the service with config (a map), serving on [:webserver :host]/[:webserver :port] (port 0
  for a free one). Returns the host state for stop; :port is the port it serves on."
  [config]
  (let [server (HttpServer/create (InetSocketAddress. ^String (get-in config [:webserver :host] "localhost")
                                                      (int (get-in config [:webserver :port] 0)))
                                  0)
        http-executor (Executors/newCachedThreadPool)
        scheduler (Executors/newScheduledThreadPool 1)
        statuses (atom {})
        registries (atom {})
        registry (fn [domain] (get (swap! registries update domain #(or % (MetricRegistry.))) domain))
        host {:get-in-config (fn [ks default] (get-in config ks default))
              :add-ring-handler (fn [handler path] (.createContext server ^String path (http-handler handler)) nil)
              :interspaced (partial interspaced scheduler)
              :register-status (fn [svc status-fn] (swap! statuses assoc svc status-fn) nil)
              :get-metrics-registry registry
              :wrap-token-access wrap-token-access
              :is-permitted? is-permitted?}
        ^Lifecycle svc @(requiring-resolve service)]
    (.createContext server "/status/v1/services/" (http-handler (status-handler statuses)))
    (.setExecutor server http-executor)
    (try
      (let [context (.start svc (.init svc {:host host}))]
        (.start server)
        {:server server :http-executor http-executor :scheduler scheduler :service svc :context context
         :port (.getPort (.getAddress server))})
      (catch Throwable e
        (.shutdownNow scheduler)
        (.shutdownNow http-executor)
        (throw e)))))

(defn stop
  "Stops serving, stops the scheduled jobs, then stops the service."
  [{:keys [^HttpServer server ^ExecutorService http-executor ^ScheduledExecutorService scheduler
           ^Lifecycle service context]}]
  (.stop server 0)
  (.shutdownNow scheduler)
  (.shutdownNow http-executor)
  (.stop service context))

(defn -main [config-path]
  (let [config (edn/read-string (slurp config-path))
        state (start config)]
    (.addShutdownHook (Runtime/getRuntime) (Thread. ^Runnable #(stop state)))
    (println "Host listening on" (str "http://" (get-in config [:webserver :host] "localhost") ":" (:port state)))
    @(promise)))
