(ns standin.pe
  "Stands in for the PE services that com.veltenor.ai.pe.PEClient calls (status, PuppetDB, node
  classifier, RBAC, code manager, vulnerability remediation, licence, orchestrator) and for the
  Forge API. One HTTP server serves them all, each under its own path prefix, from the data file
  standin/pe-data.edn. Every call except the status service and the Forge needs a user's token in
  X-Authentication; a token that is sent must be valid everywhere. Errors are JSON {kind, msg},
  except the error pages the data's :outages serve. The licence server always refuses: it grants
  no entitlement. No patching endpoint is served."
  (:require [clojure.data.json :as json]
            [clojure.edn :as edn]
            [clojure.java.io :as io]
            [clojure.string :as str])
  (:import (com.sun.net.httpserver HttpExchange HttpHandler HttpServer)
           (java.net InetSocketAddress URLDecoder)
           (java.nio.charset StandardCharsets)
           (java.time Instant)))

(def data (delay (edn/read-string (slurp (io/resource "standin/pe-data.edn")))))

(defn users [] (:users @data))

(def prefixes
  {:server-url "/puppet" :puppetdb-url "/puppetdb" :classifier-url "/classifier-api"
   :rbac-url "/rbac-api" :orchestrator-url "/orchestrator" :code-manager-url "/cm"
   :patching-url "/patching" :vrs-url "/vrs" :license-url "/license" :forge-url "/forge"})

(defn urls [port]
  (update-vals prefixes #(str "http://localhost:" port %)))

(defn- fail [status kind msg]
  (throw (ex-info msg {:status status :kind kind})))

(defn- not-found [what id]
  (fail 404 "not-found" (str what " '" id "' not found")))

(defn- int-param [query k default]
  (if-let [v (get query k)]
    (let [n (parse-long v)]
      (if (and n (>= n 0)) n (fail 400 "invalid-param" (str k " must be a non-negative integer, got '" v "'"))))
    default))

(defn- page
  "Applies the limit and offset query parameters."
  [items query]
  (let [limit (int-param query "limit" nil)]
    (cond->> (drop (int-param query "offset" 0) items) limit (take limit))))

(defn- sort-value [v] (if (map? v) (or (:login v) (:name v)) v))

(defn- ordered
  "Orders by the item field named in order_by (one of fields), in the direction given by order."
  [items fields query]
  (let [by (get query "order_by") dir (get query "order" "asc")]
    (when-not (#{"asc" "desc"} dir) (fail 400 "invalid-param" (str "order must be asc or desc, got '" dir "'")))
    (when (and by (not (contains? fields (keyword by))))
      (fail 400 "invalid-param" (str "Cannot order by '" by "'")))
    (cond->> items
      by (sort-by #(sort-value (get % (keyword by))))
      (= dir "desc") reverse)))

(defn- instant [query k]
  (when-let [v (get query k)]
    (try (Instant/parse v) (catch Exception _ (fail 400 "invalid-param" (str k " is not a timestamp: " v))))))

(defn- finished-between
  "A predicate: the item finished within min_finish_timestamp and max_finish_timestamp."
  [query]
  (let [from (instant query "min_finish_timestamp") to (instant query "max_finish_timestamp")]
    #(let [t (some-> (:finished_timestamp %) Instant/parse)]
       (and (or (nil? from) (and t (not (.isBefore t from))))
            (or (nil? to) (and t (not (.isAfter t to))))))))

(defn- public-user [u] (dissoc u :token :permissions))

(defn- with-owner [item]
  (update item :owner (fn [login] (some #(when (= login (:login %)) (select-keys % [:id :login])) (users)))))

;; Status service

(defn- service-statuses [{:keys [query]}]
  (let [level (get query "level" "info")]
    (when-not (#{"critical" "info" "debug"} level)
      (fail 400 "invalid-level" (str "Invalid level: " level)))
    (into {} (for [[name {:keys [status metrics] :as svc}] (:services @data)]
               [name (assoc (select-keys svc [:service_version :state])
                            :service_status_version 1 :detail_level level :active_alerts []
                            :status (case level "critical" nil "info" status "debug" (assoc status :metrics metrics)))]))))

;; PuppetDB: a PQL subset, entity[field, ...] { field = "value" }

(def ^:private pql-re
  #"^\s*(\w+)\s*(?:\[\s*([\w\s,]+?)\s*\])?\s*\{\s*(?:(\w+)\s*=\s*\"([^\"]*)\"\s*)?\}\s*$")

(defn- pdb-query [{:keys [user body]}]
  (when-not (some #{"nodes:view_data:*"} (:permissions user))
    (fail 403 "permission-denied" (str "User " (:login user) " may not view node data")))
  (let [{:keys [query limit]} (try (json/read-str body :key-fn keyword)
                                   (catch Exception _ (fail 400 "invalid-body" "Body must be a JSON object")))
        [_ entity fields field value] (re-matches pql-re (str query))
        rows (get-in @data [:puppetdb (keyword entity)])
        known (set (mapcat keys rows))
        fields (some->> fields (re-seq #"\w+") (map keyword))
        limit (cond (number? limit) limit (string? limit) (parse-long limit))]
    (cond (nil? entity) (fail 400 "parse-error" (str "PQL parse error in query: " query))
          (nil? rows) (fail 400 "parse-error" (str "'" entity "' is not a queryable object"))
          (some (complement known) (cond-> fields field (conj (keyword field))))
          (fail 400 "parse-error" (str "Unknown field in query for entity '" entity "': " query)))
    (cond->> rows
      field (filter #(= value (str (get % (keyword field)))))
      fields (map #(select-keys % fields))
      limit (take limit))))

;; Classifier and RBAC

(defn- current-user [{:keys [user]}] (public-user user))

(defn- roles [_]
  (for [r (:roles @data)]
    (assoc r :user_ids (vec (for [u (users) :when (some #{(:id r)} (:role_ids u))] (:id u))))))

;; Code manager

(defn- deploy-status [_]
  (let [deploys (:deploys @data)
        by-status (group-by :status deploys)]
    {:deploys-status (into {} (for [s ["new" "queued" "deploying" "failed"]] [s (get by-status s [])]))
     :file-sync-storage-status {:deployed (get by-status "deployed" [])}
     :file-sync-client-status {:all-synced (every? :synced-with-file-sync-storage (vals (:file-sync-clients @data)))
                               :file-sync-clients (:file-sync-clients @data)}}))

(defn- deployed-modules [_]
  (for [[env modules] (:deployed-modules @data)] {:environment env :modules modules}))

;; Vulnerability remediation

(defn- vulnerability [id]
  (or (some #(when (= id (:id %)) %) (:vulnerabilities @data)) (not-found "Vulnerability" id)))

(defn- vulnerabilities [_]
  (let [vs (:vulnerabilities @data)]
    {:items (for [v vs] (-> v (dissoc :affected_nodes :summary :solution) (assoc :affected_node_count (count (:affected_nodes v)))))
     :total (count vs)}))

(defn- vulnerability-details [_ id]
  (let [v (vulnerability id)] (assoc v :affected_nodes (mapv :certname (:affected_nodes v)))))

(defn- vulnerability-nodes [_ id]
  (let [nodes (:affected_nodes (vulnerability id))] {:items nodes :total (count nodes)}))

(defn- node-vulnerabilities [_ certname]
  (when-not (some #(= certname (:certname %)) (get-in @data [:puppetdb :nodes])) (not-found "Node" certname))
  (let [vs (for [v (:vulnerabilities @data) n (:affected_nodes v) :when (= certname (:certname n))]
             (merge (select-keys v [:id :name :severity :cvss_score :cvss_version :cves]) (dissoc n :certname)))]
    {:items vs :total (count vs)}))

;; Licence server: it refuses every entitlement.

(defn- licence [_] {:entitlements []})

;; Orchestrator

(defn- environment [query]
  (let [env (get query "environment" "production")]
    (when-not (some #(= env (:name %)) (:environments @data)) (not-found "Environment" env))
    env))

(defn- tasks-or-plans [kind base {:keys [query]}]
  (let [env (environment query)]
    {:environment {:name env :code_id nil}
     :items (for [t (get @data kind) :when (= env (:environment t))]
              {:id (str base "/" (-> (:name t) (str/replace "::" "/") (cond-> (not (str/includes? (:name t) "::")) (str "/init"))))
               :name (:name t) :permitted true})}))

(defn- task-or-plan [kind base {:keys [query]} id]
  (let [env (environment query)
        name (-> id (str/replace #"/init$" "") (str/replace "/" "::"))
        t (or (some #(when (and (= name (:name %)) (= env (:environment %))) %) (get @data kind))
              (not-found (if (= kind :tasks) "Task" "Plan") id))]
    (assoc t :id (str base "/" id) :environment {:name env :code_id nil})))

(defn- jobs-page [kind path {:keys [query base]} pred]
  (let [items (->> (get @data kind) (filter pred) (map with-owner))
        sorted (ordered items (set (mapcat keys (get @data kind))) query)]
    {:items (for [j (page sorted query)]
              (-> j (dissoc :events) (assoc :id (str base path "/" (:name j)))))
     :pagination {:limit (int-param query "limit" nil) :offset (int-param query "offset" 0)
                  :order_by (get query "order_by") :order (get query "order" "asc")
                  :type (get query "type") :total (count items)}}))

(defn- jobs [{:keys [query] :as req}]
  (let [{:strs [type task]} query]
    (jobs-page :jobs "/orchestrator/v1/jobs" req
               (every-pred #(or (nil? type) (= type (:type %)))
                           #(or (nil? task) (= task (get-in % [:options :task])))
                           (finished-between query)))))

(defn- plan-jobs [{:keys [query] :as req}]
  (let [results (get query "results")]
    (jobs-page :plan-jobs "/orchestrator/v1/plan_jobs" req
               (every-pred #(or (nil? results) (= results (:state %))) (finished-between query)))))

(defn- scheduled-jobs [{:keys [query] :as req}]
  (let [type (get query "type")]
    (jobs-page :scheduled-jobs "/orchestrator/v1/scheduled_jobs" req #(or (nil? type) (= type (:type %))))))

(defn- job-events [kind what _ id]
  (let [job (or (some #(when (= id (:name %)) %) (get @data kind)) (not-found what id))
        events (map-indexed (fn [i e] (assoc e :id (str (inc i)))) (:events job))]
    {:items events :next-events {:id (str (inc (count events))) :event (str (count events))}}))

;; Forge

(defn- forge-module [_ slug]
  (or (some #(when (= slug (:slug %)) %) (:forge-modules @data)) (not-found "Module" slug)))

;; Routing

(defn- route [k path] (re-pattern (str (prefixes k) path)))

(def ^:private routes
  "[method path-pattern authenticated? handler]; the pattern's groups are passed to the handler."
  (let [o (prefixes :orchestrator-url)]
    [[:get #"/status/v1/services" false service-statuses]
     [:post (route :puppetdb-url "/pdb/query/v4") true pdb-query]
     [:get (route :classifier-url "/v1/groups") true (fn [{:keys [query]}] (page (:node-groups @data) query))]
     [:get (route :classifier-url "/v1/environments") true (fn [{:keys [query]}] (page (:environments @data) query))]
     [:get (route :rbac-url "/v1/users") true (fn [_] (map public-user (users)))]
     [:get (route :rbac-url "/v1/users/current") true current-user]
     [:get (route :rbac-url "/v1/roles") true roles]
     [:get (route :code-manager-url "/code-manager/v1/deploys/status") true deploy-status]
     [:post (route :code-manager-url "/code-manager/v1/deploys/data") true deployed-modules]
     [:get (route :vrs-url "/v1/vulnerabilities") true vulnerabilities]
     [:get (route :vrs-url "/v1/vulnerabilities/([^/]+)") true vulnerability-details]
     [:get (route :vrs-url "/v1/vulnerability-nodes/([^/]+)") true vulnerability-nodes]
     [:get (route :vrs-url "/v1/node-vulnerabilities/([^/]+)") true node-vulnerabilities]
     [:get (route :license-url "/v1/current") true licence]
     [:get (route :orchestrator-url "/v1/tasks") true #(tasks-or-plans :tasks (str (:base %) o "/v1/tasks") %)]
     [:get (route :orchestrator-url "/v1/tasks/(.+)") true #(task-or-plan :tasks (str (:base %1) o "/v1/tasks") %1 %2)]
     [:get (route :orchestrator-url "/v1/plans") true #(tasks-or-plans :plans (str (:base %) o "/v1/plans") %)]
     [:get (route :orchestrator-url "/v1/plans/(.+)") true #(task-or-plan :plans (str (:base %1) o "/v1/plans") %1 %2)]
     [:get (route :orchestrator-url "/v1/jobs") true jobs]
     [:get (route :orchestrator-url "/v1/jobs/([^/]+)/events") true (partial job-events :jobs "Job")]
     [:get (route :orchestrator-url "/v1/plan_jobs") true plan-jobs]
     [:get (route :orchestrator-url "/v1/plan_jobs/([^/]+)/events") true (partial job-events :plan-jobs "Plan job")]
     [:get (route :orchestrator-url "/v1/scheduled_jobs/environment_jobs") true scheduled-jobs]
     [:get (route :forge-url "/v3/modules/([^/]+)") false forge-module]]))

(defn- decode [s] (URLDecoder/decode (str s) StandardCharsets/UTF_8))

(defn- parse-query [raw]
  (into {} (for [kv (some-> raw (str/split #"&")) :when (seq kv)
                 :let [[k v] (str/split kv #"=" 2)]]
             [(decode k) (decode v)])))

(defn- handle [^HttpExchange ex]
  (let [path (.getPath (.getRequestURI ex))
        method (keyword (str/lower-case (.getRequestMethod ex)))
        token (.getFirst (.getRequestHeaders ex) "X-Authentication")
        user (some #(when (= token (:token %)) %) (users))
        req {:query (parse-query (.getRawQuery (.getRequestURI ex)))
             :base (str "http://" (.getFirst (.getRequestHeaders ex) "Host"))
             :user user
             :body (slurp (.getRequestBody ex))}]
    (if-let [outage (get (:outages @data) path)]
      outage
      (try
        (let [[_ _ auth? handler groups]
              (or (some (fn [[m re auth? h]]
                          (when-let [match (and (= m method) (re-matches re path))]
                            [m re auth? h (if (string? match) [] (rest match))]))
                        routes)
                  (not-found "Route" (str (str/upper-case (name method)) " " path)))]
          (when (if token (nil? user) auth?)
            (fail 401 "user-unauthenticated" "Authentication is required: a valid token in X-Authentication"))
          {:status 200 :body (json/write-str (apply handler req groups) :escape-slash false)})
        (catch clojure.lang.ExceptionInfo e
          (let [{:keys [status kind]} (ex-data e)]
            {:status (or status 500) :body (json/write-str {:kind (or kind "server-error") :msg (ex-message e)})}))
        (catch Exception e
          {:status 500 :body (json/write-str {:kind "server-error" :msg (str e)})})))))

(defn start
  "Starts the stand-in on localhost:port (0 for a free port) and returns the HttpServer."
  [port]
  (doto (HttpServer/create (InetSocketAddress. "localhost" (int port)) 0)
    (.createContext "/" (reify HttpHandler
                          (handle [_ ex]
                            (try
                              (let [{:keys [status body content-type]} (handle ex)
                                    bytes (.getBytes ^String body StandardCharsets/UTF_8)]
                                (.set (.getResponseHeaders ex) "Content-Type" (or content-type "application/json"))
                                (.sendResponseHeaders ex status (if (pos? (alength bytes)) (alength bytes) -1))
                                (.write (.getResponseBody ex) bytes))
                              (finally (.close ex))))))
    (.start)))

(defn -main [& [port]]
  (let [server (start (parse-long (or port "0")))]
    (println "PE services stand-in on port" (.getPort (.getAddress server)))
    @(promise)))
