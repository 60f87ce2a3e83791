;; Stand-in for galvotor.kitchensink.time, the outside utility library's time helpers, which no
;; registry here serves. Only the members the service layer calls.
(ns galvotor.kitchensink.time)

(defn sec->ms
  "Converts a number of seconds to milliseconds."
  [secs]
  (* 1000 secs))

(defn days->ms
  "Converts a number of days to milliseconds."
  [days]
  (* 24 60 60 1000 days))
