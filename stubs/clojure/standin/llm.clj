(ns standin.llm
  "Stand-in for the LLM provider: the OpenAI chat-completions HTTP API that the library reaches
  through openai-java. Every answer is computed from the request: when the last user message names
  an offered tool, that tool is called with the JSON object that follows the name (or {});
  otherwise it answers from the tool results of the current turn, in the requested JSON schema or
  as plain text. Tokens are whitespace-separated words. A prompt over the context window is
  refused (400), and an answer over the output limit is cut off (finish_reason \"length\"), as a
  real model does. A wrong API key (Bearer header) is refused with 401. Requests are
  served one at a time, on the server's own thread."
  (:require [clojure.data.json :as json]
            [clojure.string :as str])
  (:import (com.sun.net.httpserver HttpExchange HttpHandler HttpServer)
           (java.io StringReader)
           (java.net InetSocketAddress)
           (java.util.regex Pattern)))

(def context-window
  "Most prompt tokens a request may hold."
  32768)

(def max-output-tokens
  "Most tokens an answer may hold."
  4096)

(defn- count-tokens [s] (count (re-seq #"\S+" (or s ""))))

(defn- parse-json [s]
  (try (json/read-str s) (catch Exception _ nil)))

(defn- text-of
  "The text of a message's content: a string, or a list of parts."
  [content]
  (cond (string? content) content
        (sequential? content) (str/join "\n" (keep #(get % "text") content))
        :else ""))

(defn- message-tokens [{:strs [content tool_calls]}]
  (reduce + (count-tokens (text-of content))
          (for [{{:strs [name arguments]} "function"} tool_calls]
            (count-tokens (str name " " arguments)))))

(defn- json-object-after
  "The JSON object that starts text (after blanks), or {}."
  [text]
  (let [text (str/triml text)]
    (or (when (str/starts-with? text "{")
          (let [v (try (json/read (StringReader. text)) (catch Exception _ nil))]
            (when (map? v) v)))
        {})))

(defn- named-tool
  "[name arguments] of the offered tool that text names first, or nil."
  [tools text]
  (when-let [[_ end name]
             (first (sort (for [{{:strs [name]} "function"} tools
                                :let [m (re-matcher (re-pattern (str "\\b" (Pattern/quote name) "\\b")) text)]
                                :when (.find m)]
                            [(.start m) (.end m) name])))]
    [name (json-object-after (subs text end))]))

(defn- find-rows
  "The first list of objects in a JSON value, looking into objects and JSON-holding strings."
  [v]
  (cond (and (sequential? v) (seq v) (every? map? v)) v
        (map? v) (some find-rows (vals v))
        (and (string? v) (re-find #"^\s*[\[{]" v)) (find-rows (parse-json v))
        :else nil))

(defn- tool-runs
  "The tool calls of the current turn (after the last user message) with their results."
  [messages]
  (let [turn (reverse (take-while #(not= "user" (get % "role")) (reverse messages)))
        calls (into {} (for [m turn, c (get m "tool_calls")] [(get c "id") (get c "function")]))]
    (for [m turn :when (= "tool" (get m "role"))
          :let [{:strs [name arguments]} (calls (get m "tool_call_id"))
                result (text-of (get m "content"))]]
      {:name name :args (or (parse-json arguments) {}) :result result :value (parse-json result)})))

(defn- pqls-run [runs]
  (distinct (for [{:keys [args value]} runs
                  v (cons (get args "pql")
                          (when (map? value) (for [[k v] value :when (re-find #"(?i)pql" k)] v)))
                  :when (and (string? v) (not (str/blank? v)))]
              v)))

(defn- table-json [rows]
  (let [ids (distinct (mapcat keys rows))]
    (json/write-str {"headers" (for [id ids] {"id" id "name" id}) "data" rows})))

(defn- title-of [question]
  (let [words (str/split (str/trim (or question "")) #"\s+")]
    (loop [title "" [w & more] words]
      (let [next (str/trim (str title " " w))]
        (if (and w (< (count next) 50)) (recur next more) (if (str/blank? title) (subs next 0 (min 49 (count next))) title))))))

(defn- answer-facts
  "What an answer is made of, from the request's messages."
  [messages]
  (let [questions (for [m messages :when (= "user" (get m "role"))] (text-of (get m "content")))
        runs (tool-runs messages)
        pqls (pqls-run runs)
        rows (keep #(find-rows (:value %)) runs)
        summary (if (seq runs)
                  (str/join "\n" (for [{:keys [name value result]} runs
                                       :let [r (find-rows value)]]
                                   (str "- " name ": " (if r (str (count r) " rows") result))))
                  (str "You asked: " (last questions)))]
    {:title (title-of (first questions))
     :text (if (seq runs) (str/join "\n" (map :result runs)) (last questions))
     :pqls pqls
     :items (concat [["MARKDOWN" summary]]
                    (for [p pqls] ["PQL" p])
                    (for [r rows] ["TABLE" (table-json r)]))}))

(defn- schema-type [schema]
  (let [t (get schema "type")
        alt (first (remove #(= "null" (get % "type")) (get schema "anyOf")))]
    (cond (string? t) t
          (sequential? t) (first (remove #{"null"} t))
          alt (schema-type alt)
          (get schema "properties") "object")))

(defn- fill-item
  "One item object of an array from [kind content], by the item schema's properties."
  [schema index [kind content]]
  (into {} (for [[k s] (get schema "properties")]
             [k (case (schema-type s)
                  "integer" index
                  "string" (if-let [e (get s "enum")] (if (some #{kind} e) kind (first e)) content)
                  nil)])))

(defn- fill
  "A value for schema, under property pname, from the answer facts."
  [schema pname {:keys [title text pqls items] :as facts}]
  (case (schema-type schema)
    "object" (into {} (for [[k s] (get schema "properties")] [k (fill s k facts)]))
    "array" (let [item (get schema "items")]
              (if (= "object" (schema-type item))
                (let [kinds (set (keep #(get % "enum") (vals (get item "properties"))))
                      offered (set (apply concat kinds))
                      items (if (seq offered) (filter #(offered (first %)) items) items)]
                  (vec (map-indexed #(fill-item item %1 %2) items)))
                []))
    "string" (cond (re-find #"(?i)title" pname) title
                   (re-find #"(?i)pql" pname) (or (last pqls) "")
                   :else text)
    nil))

(defn- cut
  "The first n tokens of s, or s when it has no more."
  [s n]
  (let [m (re-matcher #"\S+" s)]
    (loop [i 0]
      (cond (not (.find m)) s
            (= i (dec n)) (subs s 0 (.end m))
            :else (recur (inc i))))))

(defn- usage [prompt completion]
  {"prompt_tokens" prompt "completion_tokens" completion "total_tokens" (+ prompt completion)
   "prompt_tokens_details" {"cached_tokens" 0} "completion_tokens_details" {"reasoning_tokens" 0}})

(defn- completion
  "The chat-completion answer for a parsed request body."
  [{:strs [messages tools response_format model]} call-id]
  (let [prompt (reduce + (map message-tokens messages))
        last-msg (last messages)
        tool (when (= "user" (get last-msg "role")) (named-tool tools (text-of (get last-msg "content"))))
        base {"id" (str "chatcmpl-" call-id) "object" "chat.completion"
              "created" (quot (System/currentTimeMillis) 1000) "model" model}]
    (if-let [[name args] tool]
      (let [arguments (json/write-str args)]
        (assoc base
               "choices" [{"index" 0 "logprobs" nil "finish_reason" "tool_calls"
                           "message" {"role" "assistant" "content" nil "refusal" nil
                                      "tool_calls" [{"id" (str "call_" call-id) "type" "function"
                                                     "function" {"name" name "arguments" arguments}}]}}]
               "usage" (usage prompt (count-tokens (str name " " arguments)))))
      (let [facts (answer-facts messages)
            schema (get-in response_format ["json_schema" "schema"])
            text (if schema
                   (json/write-str (fill schema "" facts))
                   (str/join "\n" (map second (filter #(= "MARKDOWN" (first %)) (:items facts)))))
            out (cut text max-output-tokens)]
        (assoc base
               "choices" [{"index" 0 "logprobs" nil "finish_reason" (if (= out text) "stop" "length")
                           "message" {"role" "assistant" "content" out "refusal" nil}}]
               "usage" (usage prompt (count-tokens out)))))))

(defn- error-body [message type code]
  {"error" {"message" message "type" type "param" nil "code" code}})

(defn- respond [^HttpExchange exchange status body]
  (let [bytes (.getBytes (json/write-str body) "UTF-8")]
    (.add (.getResponseHeaders exchange) "Content-Type" "application/json")
    (.sendResponseHeaders exchange status (alength bytes))
    (with-open [out (.getResponseBody exchange)]
      (.write out bytes))))

(defn- handle [^HttpExchange exchange api-key counter]
  (let [headers (.getRequestHeaders exchange)
        path (.getPath (.getRequestURI exchange))
        given (some-> (.getFirst headers "Authorization") (str/replace #"^Bearer\s+" ""))]
    (cond
      (not (and (= "POST" (.getRequestMethod exchange)) (str/ends-with? path "/chat/completions")))
      (respond exchange 404 (error-body (str "Unknown request URL: " (.getRequestMethod exchange) " " path)
                                        "invalid_request_error" "unknown_url"))

      (not= api-key given)
      (respond exchange 401 (error-body "Incorrect API key provided." "invalid_request_error" "invalid_api_key"))

      :else
      (let [body (parse-json (slurp (.getRequestBody exchange) :encoding "UTF-8"))
            prompt (reduce + (map message-tokens (get body "messages")))]
        (cond
          (not (and (map? body) (seq (get body "messages"))))
          (respond exchange 400 (error-body "The request must be JSON with messages." "invalid_request_error" nil))

          (> prompt context-window)
          (respond exchange 400 (error-body (str "This model's maximum context length is " context-window
                                                 " tokens. However, your messages resulted in " prompt " tokens.")
                                            "invalid_request_error" "context_length_exceeded"))

          :else
          (respond exchange 200 (completion body (swap! counter inc))))))))

(defn start
  "Starts the stand-in on localhost:port (0 = a free port), accepting api-key. Returns the HttpServer."
  [port api-key]
  (let [counter (atom 0)
        server (HttpServer/create (InetSocketAddress. "localhost" (int port)) 0)]
    (.createContext server "/" (reify HttpHandler
                                 (handle [_ exchange]
                                   (try (handle exchange api-key counter)
                                        (catch Exception e
                                          (try (respond exchange 500 (error-body (str e) "server_error" nil))
                                               (catch Exception _)))
                                        (finally (.close exchange))))))
    (.start server)
    server))

(defn -main [port api-key]
  (let [server (start (Integer/parseInt port) api-key)]
    (println "LLM stand-in on port" (.getPort (.getAddress server)))
    @(promise)))
