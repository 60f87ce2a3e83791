package galvotor.pe_infra_assistant.service;

/**
 * Interface of the InfraAssistantService protocol. The protocol declares no methods; the service
 * reify implements it to mark itself as the pe-infra-assistant service.
 */
public interface InfraAssistantService {
}
