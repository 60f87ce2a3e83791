/*
 * Registers the cleanup task with the host's scheduling function and returns whatever that
 * function returns. The scheduler receives the interval Var's value, a task that takes no
 * arguments, and the job Var's value. On each run the task asks the AiService's infra-assistant
 * service to delete inactive conversations and logs how many were removed.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import com.veltenor.ai.AiService;
import com.veltenor.ai.NotConfiguredException;

/**
 * (register-conversation-cleanup interspaced-fn ai-service): schedules, through the host's
 * interspaced, the deletion of conversations inactive for default-conversation-purge-age-days,
 * every default-conversation-purge-interval-ms, as the job conversation-cleanup-job.
 */
public final class service$register_conversation_cleanup extends AFunction {

   public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.service",
         "default-conversation-purge-interval-ms");
   public static final Var const__1 = RT.var("galvotor.pe-infra-assistant.service",
         "default-conversation-purge-age-days");
   public static final Var const__2 = RT.var("galvotor.pe-infra-assistant.service", "conversation-cleanup-job");
   public static final Keyword const__3 = RT.keyword(null, "info");

   public Object invoke(Object interspacedFn, Object aiService) {
      AiService service = (AiService) aiService;
      // The interval and job Vars are read once, when the task is scheduled. The age Var is read
      // again on every run, so a new root takes effect at the next run.
      return ((IFn) interspacedFn).invoke(const__0.getRawRoot(), new AFunction() {
         public Object invoke() {
            try {
               int deleted = service.getInfraAssistantService()
                     .deleteInactiveConversations(RT.intCast(const__1.getRawRoot()));
               Logging.log("galvotor.pe-infra-assistant.service", const__3, "Deleted " + deleted + " inactive conversations");
            } catch (NotConfiguredException e) {
               Logging.log("galvotor.pe-infra-assistant.service", const__3, "Skipping conversation cleanup: the AI service is not configured");
            }
            return null;
         }
      }, const__2.getRawRoot());
   }
}
