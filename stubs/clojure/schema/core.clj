;; Stand-in for schema.core, the outside Clojure data-schema library, which no registry here serves.
;; Only the members the service layer calls: pred, constrained, Str, Int, Any, enum, maybe,
;; optional-key, conditional (predicate and schema pairs), schema-with-name and validate. validate
;; checks maps with required and optional keys (other keys are refused), one-element vectors,
;; regex patterns and classes, and throws ex-info with {:type :schema.core/error ...}.
(ns schema.core
  (:refer-clojure :exclude [enum]))

(defprotocol Schema
  (check* [schema value] "nil when value matches, else a description of the mismatch."))

(defn- failed [pred-name value]
  (list 'not (list pred-name value)))

(defrecord Predicate [p? pred-name]
  Schema
  (check* [_ value]
    (when-not (try (p? value) (catch Exception _ false))
      (failed pred-name value))))

(defrecord Constrained [schema p? pred-name]
  Schema
  (check* [_ value]
    (or (check* schema value)
        (when-not (try (p? value) (catch Exception _ false))
          (failed pred-name value)))))

(defrecord EnumSchema [vs]
  Schema
  (check* [_ value]
    (when-not (contains? vs value)
      (failed (cons 'enum vs) value))))

(defrecord Maybe [schema]
  Schema
  (check* [_ value]
    (when-not (nil? value)
      (check* schema value))))

(defrecord Conditional [pairs]
  Schema
  (check* [_ value]
    (if-let [[_ schema] (first (filter (fn [[p? _]] (p? value)) pairs))]
      (check* schema value)
      (failed 'matches-some-precondition? value))))

(defrecord AnySchema []
  Schema
  (check* [_ _] nil))

(defrecord OptionalKey [k])

(def Any (->AnySchema))
(def Str String)
(def Int (->Predicate integer? 'integer?))

(defn pred
  ([p?] (pred p? p?))
  ([p? pred-name] (->Predicate p? pred-name)))

(defn constrained
  ([schema p?] (constrained schema p? p?))
  ([schema p? pred-name] (->Constrained schema p? pred-name)))

(defn enum [& vs]
  (->EnumSchema (set vs)))

(defn maybe [schema]
  (->Maybe schema))

(defn optional-key [k]
  (->OptionalKey k))

(defn conditional
  "Takes predicate and schema pairs; the first predicate the value satisfies picks the schema."
  [& pred-schema-pairs]
  (->Conditional (partition 2 pred-schema-pairs)))

(defn schema-with-name [schema schema-name]
  (vary-meta schema assoc :name schema-name))

(defn- check-map [schema value]
  (if-not (map? value)
    (failed 'map? value)
    (let [key-of #(if (instance? OptionalKey %) (:k %) %)
          known (set (map key-of (keys schema)))
          errors (into {}
                       (concat
                        (for [[k s] schema
                              :let [optional? (instance? OptionalKey k)
                                    k (key-of k)]
                              :when (or (contains? value k) (not optional?))
                              :let [error (if (contains? value k)
                                            (check* s (get value k))
                                            'missing-required-key)]
                              :when error]
                          [k error])
                        (for [k (keys value) :when (not (contains? known k))]
                          [k 'disallowed-key])))]
      (not-empty errors))))

(extend-protocol Schema
  clojure.lang.IPersistentMap
  (check* [schema value] (check-map schema value))

  clojure.lang.IPersistentVector
  (check* [[element-schema] value]
    (if-not (sequential? value)
      (failed 'sequential? value)
      (let [errors (mapv #(check* element-schema %) value)]
        (when (some some? errors) errors))))

  java.util.regex.Pattern
  (check* [pattern value]
    (when-not (and (string? value) (re-find pattern value))
      (failed (symbol (str "re-find #\"" pattern "\"")) value)))

  Class
  (check* [klass value]
    (when-not (instance? klass value)
      (failed (symbol (str "instance? " (.getName klass))) value))))

(defn validate
  "Returns value when it matches schema, else throws ex-info with :type :schema.core/error."
  [schema value]
  (when-let [error (check* schema value)]
    (throw (ex-info (str "Value does not match schema: " (pr-str error))
                    {:type ::error :schema schema :value value :error error})))
  value)
